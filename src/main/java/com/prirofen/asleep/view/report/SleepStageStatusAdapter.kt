/*
 * Binds each SleepStageStatusBean to a sleep_status_item row, copying its name, status and value
 * into the row's three TextViews. BaseQuickAdapter supplies the items and view holders.
 */
package com.prirofen.asleep.view.report

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R

class SleepStageStatusAdapter :
    BaseQuickAdapter<SleepStageStatusBean, BaseViewHolder>(R.layout.sleep_status_item) {
    override fun convert(helper: BaseViewHolder, item: SleepStageStatusBean) {
        helper.getView<TextView>(R.id.tv_sleep_stage_name).text = item.name
        helper.getView<TextView>(R.id.tv_sleep_stage_status).text = item.status
        helper.getView<TextView>(R.id.tv_sleep_stage_value).text = item.value
    }

}
