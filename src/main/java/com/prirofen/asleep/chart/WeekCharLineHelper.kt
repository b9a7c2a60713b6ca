/*
 * Sets up and fills a one-week sleep-score line chart. initWeekCharLine must run first: it turns
 * off touch and zoom, fixes the x axis to 0..6 with weekday labels from getLabel and the left axis
 * to 0..100, hides the right axis and the legend, and attaches an empty LineData. Each
 * refreshSleepWeekLine call removes the chart's first data set if there is one and builds a fresh
 * set from generateSet. It colours each point by sleepScoreStatus through chooseColor and places
 * each score at the weekday of its beginTime. The LineData held by the chart is the only state
 * shared between calls.
 */
package com.prirofen.asleep.chart

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.comm.bean.StatisticsBean
import com.prirofen.comm.utils.DateUtils
import java.text.ParseException
import java.util.Calendar

/**
 * 一周睡眠评分折线图
 */
object WeekCharLineHelper {

    fun initWeekCharLine(chart: LineChart) {
        val lineData = LineData()
        val description: Description = chart.getDescription()
        description.isEnabled = false
        lineData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        })
        //不能点击,不能放大
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setScaleXEnabled(false);
        chart.setScaleYEnabled(false);
        chart.setDrawGridBackground(true)
        chart.setGridBackgroundColor(
            ContextCompat.getColor(
                ASleepApplication.aSleepApplication,
                R.color.white
            )
        )
        chart.setBorderColor(
            ContextCompat.getColor(
                ASleepApplication.aSleepApplication,
                R.color.colorPrimary
            )
        )
        chart.setDrawBorders(true)
        chart.setBorderWidth(0.5f)
        val xAxis: XAxis = chart.getXAxis()
        //绘制每个点的竖线
        xAxis.setDrawGridLines(true)
        xAxis.granularity = 1f//间隔
        xAxis.textSize = 8f
        xAxis.setXOffset(1f)
        //x轴实线不显示
        xAxis.setDrawAxisLine(false)
        //网格虚线
        xAxis.enableGridDashedLine(3f, 3f, 0f);
        xAxis.textColor = ContextCompat.getColor(
            ASleepApplication.aSleepApplication,
            R.color.c_616FEC
        )
        xAxis.axisLineColor = Color.parseColor("#8C98FE")
        xAxis.gridColor = ContextCompat.getColor(
            ASleepApplication.aSleepApplication,
            R.color.c_8C98FE
        )
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawLabels(true)
        // Forcing 7 labels over the range 0..6 puts one label on each integer position, so each
        // weekday gets one label.
        xAxis.setLabelCount(7, true)
        xAxis.axisMaximum = 6f
        xAxis.axisMinimum = 0f
        xAxis.axisLineColor = Color.parseColor("#8C98FE")
        val leftAxis: YAxis = chart.getAxisLeft()
        leftAxis.textColor = Color.parseColor("#8C98FE")
        leftAxis.setDrawGridLines(true)
        //网格虚线
        leftAxis.enableGridDashedLine(3f, 3f, 0f);
        leftAxis.setDrawAxisLine(true)
        leftAxis.axisLineColor = Color.parseColor("#8C98FE")
        leftAxis.gridColor = ContextCompat.getColor(
            ASleepApplication.aSleepApplication,
            R.color.c_8C98FE
        )
        leftAxis.setDrawZeroLine(false)
        leftAxis.textSize = 8f
        leftAxis.setStartAtZero(true)
        // Six forced labels over 0..100 give ticks at 0, 20, 40, 60, 80 and 100.
        leftAxis.setLabelCount(6, true)
        leftAxis.axisMinimum = 0f
        leftAxis.axisMaximum = 100f
        // The axis value is truncated to an Int and passed to getLabel, so 2.0 shows the third
        // weekday name.
        xAxis.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return getLabel(value.toInt());
            }
        }

        val rightAxis: YAxis = chart.getAxisRight()
        rightAxis.isEnabled = false

        val legend: Legend = chart.getLegend()
        legend.isEnabled = false
        chart.setData(lineData)
        lineData.setValueFormatter(object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        })
    }

    fun refreshSleepWeekLine(
        chart: LineChart,
        statisticsBeans: List<StatisticsBean>
    ) {
        var set: LineDataSet?
        val data: LineData = chart.getLineData()
        if (data.getDataSetCount() > 0) {
            chart.getLineData().removeDataSet(0)
        }
        // The new set is still empty here, so this redraw shows the chart with the old curve
        // already removed, before any new points are added.
        set = generateSet()
        set.values.clear()
        set.clear()
        set.resetCircleColors()
        set.notifyDataSetChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()

        var circleColors = mutableListOf<Int>()

        // Colours are added in the same order as the beans. The chart picks a circle's colour by
        // the position of its entry in the set.
        for (i in statisticsBeans.indices) {
            try {
                circleColors.add(chooseColor(statisticsBeans[i].sleepScoreStatus))
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        set.circleColors = circleColors
        // A ParseException skips only the current bean, and the loop continues with the next one.
        for (i in statisticsBeans.indices) {
            try {
                val beginDate =
                    DateUtils.getDate(statisticsBeans[i].beginTime, "yyyy-MM-dd")
                val calendar = Calendar.getInstance()
                calendar.time = beginDate
                // 周一为0,周日为6
                var weekdayIndex = 0
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Sunday therefore maps to 6,
                // Monday (2) to 0 and Saturday (7) to 5, which matches the 0..6 x range and
                // getLabel.
                weekdayIndex = if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
                    6
                } else {
                    calendar.get(Calendar.DAY_OF_WEEK) - 2
                }
                // The left axis is fixed to 0..100, so a score outside that range would be plotted
                // outside the visible area.
                val sleepScore: Float = statisticsBeans[i].sleepScore.toFloat()
                // Entries go straight into the values list, and set.notifyDataSetChanged below
                // recalculates the set's bounds from them.
                set.values.add(
                    Entry(weekdayIndex.toFloat(), sleepScore)
                )
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        // The set is attached only after it is filled. The notify and invalidate calls that follow
        // then redraw the chart with the new points.
        chart.lineData.addDataSet(set)
        set.notifyDataSetChanged()
        chart.notifyDataSetChanged()
        chart.invalidate()
    }

    /**
     * Status codes 0 to 3 each get their own colour. Any other value, whether negative or above 3,
     * falls through to the last colour.
     */
    private fun chooseColor(state: Int): Int {
        return when (state) {
            0 -> Color.parseColor("#00EEA1")
            1 -> Color.parseColor("#29C5E7")
            2 -> Color.parseColor("#5468FF")
            3 -> Color.parseColor("#FFDC3A")
            else -> Color.parseColor("#E54650")
        }
    }

    /**
     * Each call returns a new, unattached set that draws solid circles with no hole and integer
     * value labels, such as 87 for 87.6. The line colour is fixed here, and refreshSleepWeekLine
     * assigns the circle colours afterwards.
     */
    private fun generateSet(): LineDataSet {
        val set = LineDataSet(null, "")
        set.setDrawCircles(true);
        set.lineWidth = 1.5f
        set.color = Color.parseColor("#6976EC")
        set.setCircleRadius(3.5f)
        set.setDrawCircles(true)
        set.setDrawValues(true)
        set.setDrawCircleHole(false)
        set.setValueTextSize(8f)
        set.values.clear()
        set.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }
        return set
    }

    /**
     * Indexes 0 to 6 map to the weekday names from Monday to Sunday. Any other index, such as -1
     * or 7, returns an empty label.
     */
    fun getLabel(index: Int): String {
        return when(index) {
            0 -> "星期一"
            1 -> "星期二"
            2 -> "星期三"
            3 -> "星期四"
            4 -> "星期五"
            5 -> "星期六"
            6 -> "星期日"
            else -> ""
        }

    }
}
