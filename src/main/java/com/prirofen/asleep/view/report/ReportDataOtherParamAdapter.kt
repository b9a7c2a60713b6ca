/*
 * Binds each ReportDataOtherParam into a row by copying name, reference, max, min and average text
 * unchanged.
 */
package com.prirofen.asleep.view.report

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R

class ReportDataOtherParamAdapter : BaseQuickAdapter<ReportDataOtherParam, BaseViewHolder>(R.layout.item_record_other_param_data) {
    override fun convert(helper: BaseViewHolder, item: ReportDataOtherParam) {
        helper.getView<TextView>(R.id.tv_param_name).text = item.name
        // Values are assigned without formatting. A null sets empty text, so a missing value shows
        // as a blank cell rather than "--".
        helper.getView<TextView>(R.id.tv_param_reference_value).text = item.referenceValue
        helper.getView<TextView>(R.id.tv_param_max_value).text = item.maxValue
        helper.getView<TextView>(R.id.tv_param_min_value).text = item.minValue
        helper.getView<TextView>(R.id.tv_param_avg_value).text = item.avgValue
    }
}
