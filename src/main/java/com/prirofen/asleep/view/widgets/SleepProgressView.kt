/*
 * Summarises a week or a month of sleep as three progress rings with matching texts: the average
 * score, total sleep as a share of the period, and average nightly sleep as a share of a day. The
 * isMonth flag is read once from the XML attributes during construction. It picks both the period
 * label and the day count used for the total. Callers push data through refreshUI, which rewrites
 * every text and restarts every ring. When the report has no entries, it shows "--" and empty
 * rings instead.
 */
package com.prirofen.asleep.view.widgets

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirofen.asleep.R
import com.prirofen.asleep.view.report.ReportViewModel
import com.prirofen.comm.bean.ReportWeekMonth
import com.prirofen.comm.utils.DateUtils

/**
 * @Classname SleepProgressView
 */
class SleepProgressView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var contentView: View
    private var isMonth = false

    init {
        // isMonth must be read before initView, which chooses the label from it.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.SleepProgressView)
        isMonth = typeArray.getBoolean(0, false)
        typeArray.recycle()
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.widget_sleep_progress, null)
        // The layout is added before initView because findViewById on this view only searches its
        // attached children.
        addView(contentView)
        initView()
    }

    private fun initView() {
        val tvMonthTag = findViewById<TextView>(R.id.month_tag)
        if (isMonth) {
            tvMonthTag.text = "本月睡眠时长"
        } else {
            tvMonthTag.text = "本周睡眠时长"
        }
    }

    fun refreshUI(reportWeekMonth: ReportWeekMonth) {
        // A null list counts as empty, so the placeholder branch runs.
        val statisticsBeans = reportWeekMonth.weekAndMonthStatisticalData ?: emptyList()
        // 首先判断曾经是否睡眠过
        val sumSleep = statisticsBeans.size
        if (sumSleep > 0) {
            val sumSleepScore =
                statisticsBeans.sumOf { it.sleepScore } / sumSleep
            val averageSleepScoreStr = "${sumSleepScore}分"
            val averageSpan = SpannableString(averageSleepScoreStr)
            // Only the trailing unit character gets the 20 px size.
            averageSpan.setSpan(
                AbsoluteSizeSpan(20),
                averageSleepScoreStr.length - 1,
                averageSleepScoreStr.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            val averageScoreTv = findViewById<TextView>(R.id.tv_average_sleep_time_score)
            averageScoreTv.text = averageSpan
            val averageSleepscoreProgress =
                findViewById<CircleProgressView>(R.id.average_sleep_score_progress)
            averageSleepscoreProgress.startAnimProgress(sumSleepScore, 0)
            // 总睡眠时长
            val sumSleepTime = reportWeekMonth.totalSleepTime
            // Minutes are split into hours and a remainder, and the hours part is left out under
            // an hour: 125 gives "2小时5分钟" and 45 gives "45分钟".
            val sumSleepHourStr = if (sumSleepTime / 60 == 0) "" else "${sumSleepTime / 60}小时"
            // 这里的总天数是自然周和本月的天数
            val sumDay = if (isMonth) {
                // A month uses the day count of the month holding the first entry's beginTime, as
                // DateUtils reports it; a week is always 7 days.
                DateUtils.getMaxDayByYearMonth(DateUtils.getDateByFullFormat(statisticsBeans[0].beginTime))
            } else {
                7
            }
            // Total minutes over the minutes in the period, truncated: 3000 minutes in a week
            // gives 300000 / 10080 = 29.
            val sumSleepTimePercent = sumSleepTime * 100 / (60 * 24 * sumDay)
            // The ring gets at least 1 so it is never empty when there was sleep, while the text
            // below still shows the unclamped value, such as 0%.
            val percent = if (sumSleepTimePercent == 0) 1 else sumSleepTimePercent
            val sumSleepTimeProgress =
                findViewById<CircleProgressView>(R.id.sum_sleep_time_progress)
            sumSleepTimeProgress.startAnimProgress(percent, 0)
            val sumSleepTimePercentTV = findViewById<TextView>(R.id.tv_sum_sleep_time_percent)
            sumSleepTimePercentTV.text = "$sumSleepTimePercent%"
            val sumSleepTimeStr = "${sumSleepHourStr}${sumSleepTime % 60}分钟"
            val sumSleepTV = findViewById<TextView>(R.id.tv_sum_sleep_time)
            sumSleepTV.text = getSleepTimeSpan(sumSleepTimeStr)
            // The total comes from totalSleepTime but is divided by the number of entries, giving
            // minutes per recorded night.
            val averageTimeStr = sumSleepTime / sumSleep
            val averageTimeHourStr =
                if (averageTimeStr / 60 != 0) "${averageTimeStr / 60}小时" else ""
            val sleepTimeAverageStr = "${averageTimeHourStr}${averageTimeStr % 60}分钟"
            val sleepAverageTV = findViewById<TextView>(R.id.tv_sleep_time_average)
            sleepAverageTV.text = getSleepTimeSpan(sleepTimeAverageStr)
            // Share of a 1440-minute day: 480 minutes gives 33, which is again clamped to at least
            // 1 for the ring.
            val averagePercent = (averageTimeStr * 100) / 1440
            val averagePercentProgress =
                findViewById<CircleProgressView>(R.id.average_sleep_time_progress)
            averagePercentProgress.startAnimProgress(
                if (averagePercent == 0) 1 else averagePercent,
                0
            )
            val summaryTV = findViewById<TextView>(R.id.tv_summary)
            // The summary wording is chosen by ReportViewModel from the truncated average score.
            summaryTV.text = ReportViewModel.chooseStatusStrByScore(sumSleepScore)
        } else {
            findViewById<TextView>(R.id.tv_average_sleep_time_score).text = "--"
            findViewById<TextView>(R.id.tv_sum_sleep_time).text = "--"
            findViewById<TextView>(R.id.tv_sleep_time_average).text = "--"
            findViewById<TextView>(R.id.tv_summary).text = "--"
            findViewById<TextView>(R.id.tv_sum_sleep_time_percent).text = "--"
            findViewById<CircleProgressView>(R.id.average_sleep_score_progress).startAnimProgress(
                0,
                0
            )
            findViewById<CircleProgressView>(R.id.sum_sleep_time_progress).startAnimProgress(
                0,
                0
            )
            findViewById<CircleProgressView>(R.id.average_sleep_time_progress).startAnimProgress(
                0,
                0
            )
        }
    }

    /**
     * Gives the 20 px size to the "小时" pair when present and to the last two characters, which are
     * the "分钟" unit in both strings refreshUI builds.
     */
    private fun getSleepTimeSpan(sleepTimeStr: String): SpannableString {
        val sumSleepTimeSpan = SpannableString(sleepTimeStr)
        val hourFlag = sleepTimeStr.indexOf('小')
        if (hourFlag != -1) {
            sumSleepTimeSpan.setSpan(
                AbsoluteSizeSpan(20),
                hourFlag,
                hourFlag + 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        }
        sumSleepTimeSpan.setSpan(
            AbsoluteSizeSpan(20),
            sleepTimeStr.length - 2,
            sleepTimeStr.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        return sumSleepTimeSpan
    }
}
