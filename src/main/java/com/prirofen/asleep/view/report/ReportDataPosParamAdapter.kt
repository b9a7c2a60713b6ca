/*
 * Binds each ReportDataPosParam to a row with its name and sleep-time text, written unchanged. A
 * null sleepTime sets empty text.
 */
package com.prirofen.asleep.view.report

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R

class ReportDataPosParamAdapter : BaseQuickAdapter<ReportDataPosParam, BaseViewHolder>(R.layout.item_record_pos_param_data) {
    override fun convert(helper: BaseViewHolder, item: ReportDataPosParam) {
        helper.getView<TextView>(R.id.tv_param_name).text = item.name
        helper.getView<TextView>(R.id.tv_param_sleep_time).text = item.sleepTime
    }
}
