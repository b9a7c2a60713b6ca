/*
 * Binds each RecordTimeData to one row of item_record_time_data, showing the row number, total
 * recorded length, start and end date and time, and sleep length. Every text view is set on each
 * bind, blank when its value is missing, so a recycled row never keeps text from an earlier
 * record.
 */
package com.prirofen.asleep.view.report

import android.text.TextUtils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R
import com.prirofen.comm.bean.RecordTimeData
import com.prirofen.comm.utils.DateUtils

class TodayRecordAdapter : BaseQuickAdapter<RecordTimeData, BaseViewHolder>(R.layout.item_record_time_data) {

    override fun convert(helper: BaseViewHolder, item: RecordTimeData) {
        // layoutPosition is zero-based, so the first row reads 记录 1.
        helper.setText(R.id.tv_record_sno,"记录 ${helper.layoutPosition+1}")
        item.during?.let {
            helper.setText(R.id.tv_total_record_time, DateUtils.getHourMinStr(it))
        } ?: run{
            helper.setText(R.id.tv_total_record_time, "")
        }
        if (!TextUtils.isEmpty(item.getsTime())){
            // Expects a date and a time separated by a space; for text shaped yyyy-MM-dd HH:mm,
            // substring(5) drops the four-digit year and its dash to leave MM-dd, and the second
            // part is the time.
            val sTimes = item.getsTime().split(" ")
            val date = sTimes[0].substring(5)
            val time = sTimes[1]
            helper.setText(R.id.tv_total_record_start_date, date)
            helper.setText(R.id.tv_total_record_start_time, time)
        }else{
            helper.setText(R.id.tv_total_record_start_date, "")
            helper.setText(R.id.tv_total_record_start_time, "")
        }
        if (!TextUtils.isEmpty(item.geteTime())){
            val eTimes = item.geteTime().split(" ")
            val date = eTimes[0].substring(5)
            val time = eTimes[1]
            helper.setText(R.id.tv_total_record_end_date, date)
            helper.setText(R.id.tv_total_record_end_time, time)
        }else{
            helper.setText(R.id.tv_total_record_end_date, "")
            helper.setText(R.id.tv_total_record_end_time, "")
        }

        //睡眠时间
        if (!TextUtils.isEmpty(item.during2)){
            // during2 is text, so it is parsed to an Int before being formatted like during.
            helper.setText(R.id.tv_total_sleep_time, DateUtils.getHourMinStr(item.during2?.toInt()?:0))
        }else{
            helper.setText(R.id.tv_total_sleep_time,"")
        }
    }


}
