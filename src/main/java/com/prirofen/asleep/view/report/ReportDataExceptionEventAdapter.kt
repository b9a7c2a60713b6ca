/*
 * Binds each ReportDataExceptionParam to a row showing its name and its REM, NREM and whole-sleep
 * values. Each value is shown as-is unless it is exactly "0" or "0.0", in which case "--" is
 * shown.
 */
package com.prirofen.asleep.view.report

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R

class ReportDataExceptionEventAdapter : BaseQuickAdapter<ReportDataExceptionParam, BaseViewHolder>(R.layout.item_record_exception_param_data) {
    override fun convert(helper: BaseViewHolder, item: ReportDataExceptionParam) {
        helper.getView<TextView>(R.id.tv_param_name).text = item.name
        // The test compares strings, not numbers: remValue "0.0" gives "--", but "0.00" is
        // displayed as "0.00".
        if (item.remValue != "0" && item.remValue != "0.0") {
            helper.getView<TextView>(R.id.tv_param_rem_value).text = item.remValue
        } else {
            helper.getView<TextView>(R.id.tv_param_rem_value).text = "--"
        }

        if (item.nRemValue != "0" && item.nRemValue != "0.0") {
            helper.getView<TextView>(R.id.tv_param_nrem_value).text = item.nRemValue
        } else {
            helper.getView<TextView>(R.id.tv_param_nrem_value).text = "--"
        }

        // The same rule applies here; the three checks are independent, so a row can mix numbers
        // and "--".
        if (item.sleepValue != "0" && item.sleepValue != "0.0") {
            helper.getView<TextView>(R.id.tv_param_sleep_value).text = item.sleepValue
        } else {
            helper.getView<TextView>(R.id.tv_param_sleep_value).text = "--"
        }
    }
}
