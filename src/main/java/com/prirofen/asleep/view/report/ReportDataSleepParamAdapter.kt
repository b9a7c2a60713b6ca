/*
 * Binds ReportDataOtherParam rows into the sleep-param layout. Name and reference value are copied
 * as-is, while max and min show "--" when their string is exactly "0" or "0.0". avgValue is not
 * shown by this adapter.
 */
package com.prirofen.asleep.view.report

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R

class ReportDataSleepParamAdapter : BaseQuickAdapter<ReportDataOtherParam, BaseViewHolder>(R.layout.item_record_sleep_param_data) {
    override fun convert(helper: BaseViewHolder, item: ReportDataOtherParam) {
        helper.getView<TextView>(R.id.tv_param_name).text = item.name
        helper.getView<TextView>(R.id.tv_param_reference_value).text = item.referenceValue
        // A null maxValue is unequal to both strings, so it passes the check and sets empty text
        // instead of "--".
        if (item.maxValue != "0"  && item.maxValue != "0.0") {
            helper.getView<TextView>(R.id.tv_param_max_value).text = item.maxValue
        } else {
            helper.getView<TextView>(R.id.tv_param_max_value).text = "--"
        }

        if (item.minValue != "0"  && item.minValue != "0.0") {
            helper.getView<TextView>(R.id.tv_param_min_value).text = item.minValue
        } else {
            helper.getView<TextView>(R.id.tv_param_min_value).text = "--"
        }

    }
}
