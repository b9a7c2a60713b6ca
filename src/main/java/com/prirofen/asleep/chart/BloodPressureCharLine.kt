/*
 * Draws blood pressure as two curves on a LineChart, building on BaseCharLine. createSet attaches
 * lineData to the chart and then adds two identically styled sets to it, lineDataSet first and
 * highLineDataSet second. addEntries later replaces the values of both sets and redraws the chart.
 * createSet must run before addEntries.
 */
package com.prirofen.asleep.chart

import android.graphics.Color
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.prirofen.comm.bean.ParamTypeEnum

/**
 * 血压图表,低压和高压各一条曲线
 */
class BloodPressureCharLine(
    lineChart: LineChart,
    timeLabels: Array<String>,
    paramTypeEnum: ParamTypeEnum,
    drawPointNumbers: Int
) : BaseCharLine(lineChart, timeLabels, paramTypeEnum, drawPointNumbers) {

    /**
     * Assigned only in createSet, so calling addEntries first throws because it is lateinit. This
     * set holds the high-pressure curve.
     */
    lateinit var highLineDataSet: LineDataSet

    override fun createSet() {
        // The data must be attached first, because both sets are added through lineChart.lineData.
        lineChart.data = lineData
        // Both sets get the same colour and width and draw no circles or value labels, so the two
        // curves differ only in where they sit on the chart.
        lineDataSet = LineDataSet(null, "")
        lineDataSet.setDrawCircles(false)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 0f
        lineDataSet.setDrawValues(false)
        lineDataSet.setColors(Color.parseColor("#FFE54650"))
        lineChart.lineData.addDataSet(lineDataSet)

        highLineDataSet = LineDataSet(null, "")
        highLineDataSet.setDrawCircles(false)
        highLineDataSet.lineWidth = 1f
        highLineDataSet.circleRadius = 0f
        highLineDataSet.setDrawValues(false)
        highLineDataSet.setColors(Color.parseColor("#FFE54650"))
        lineChart.lineData.addDataSet(highLineDataSet)
    }

    /**
     * Each value's list index becomes its x, so lowValues [80, 85] gives entries (0, 80) and (1,
     * 85). The two lists are mapped independently and may differ in length.
     */
    fun addEntries(lowValues: MutableList<Float>, highValues: MutableList<Float>) {
        val lowEntries: MutableList<Entry> = ArrayList()
        for (i in lowValues.indices) {
            lowEntries.add(Entry(i.toFloat(), lowValues[i]))
        }
        lineDataSet.values = lowEntries

        val highEntries: MutableList<Entry> = ArrayList()
        for (i in highValues.indices) {
            highEntries.add(Entry(i.toFloat(), highValues[i]))
        }
        highLineDataSet.values = highEntries
        // The data is notified first, then the chart, and only then is the view invalidated, so
        // the redraw uses the new values.
        lineData.notifyDataChanged()
        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
    }

}
