/*
 * Binds ReportDataOtherParam rows into the other-param layout, copying the name, reference, max,
 * min and average text directly. No zero-to-"--" substitution is applied, and a null value sets
 * empty text in its TextView.
 */
package com.prirofen.asleep.view.report

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R

class ReportDataExceptionParamAdapter : BaseQuickAdapter<ReportDataOtherParam, BaseViewHolder>(R.layout.item_record_other_param_data) {
    override fun convert(helper: BaseViewHolder, item: ReportDataOtherParam) {
        helper.getView<TextView>(R.id.tv_param_name).text = item.name
        helper.getView<TextView>(R.id.tv_param_reference_value).text = item.referenceValue
        helper.getView<TextView>(R.id.tv_param_max_value).text = item.maxValue
        helper.getView<TextView>(R.id.tv_param_min_value).text = item.minValue
        helper.getView<TextView>(R.id.tv_param_avg_value).text = item.avgValue
    }
}
