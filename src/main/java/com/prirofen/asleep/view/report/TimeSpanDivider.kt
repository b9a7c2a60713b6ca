/*
 * Builds time-axis labels. getTimeLine parses two full-format timestamps, splits the span into
 * eight parts and formats the nine boundaries as HH:mm through timeDate.
 */
package com.prirofen.asleep.view.report

import com.prirofen.comm.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.Date

class TimeSpanDivider {
    companion object {
        /**
         * startTime --> endTime 按照时间平均分成8段，返回9个时间点
         */
        fun getTimeLine(startTime: String?, endTime: String?): Array<String> {
            val timeLabels = mutableListOf<String>()
            // If either time fails to parse, the exception is printed and an empty array is
            // returned instead of nine labels.
            try {
                val startDate = DateUtils.getDateByFullFormat(startTime)
                val startSeconds = startDate.time / 1000

                val endDate = DateUtils.getDateByFullFormat(endTime)
                val endSeconds = endDate.time / 1000

                val totalSeconds = endSeconds - startSeconds
                // totalSeconds / 8 is integer division before the float conversion, so the
                // remainder is lost. For example, 29103 s gives a step of 3637 s, dropping 7 s.
                // The last label therefore uses endSeconds directly.
                val spaceTime = (totalSeconds / 8).toFloat()

                for (i in 0..8) {
                    if (i== 0){
                        timeLabels.add(timeDate(startSeconds))
                    }else if(i== 8){
                        timeLabels.add(timeDate(endSeconds))
                    }else{
                        timeLabels.add(timeDate(startSeconds+(spaceTime*i).toInt()))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return timeLabels.toTypedArray()
        }

        private fun timeDate(seconds: Long): String {
            val sdf = SimpleDateFormat("HH:mm")
            // Turns seconds back into milliseconds by appending three zeros. The time is formatted
            // in the device's default time zone.
            val mil = (seconds.toString() + "000").toLong()
            return sdf.format(Date(mil))
        }
    }
}
