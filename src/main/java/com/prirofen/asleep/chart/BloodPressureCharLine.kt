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
    lineChar: LineChart,
    timeLabels: Array<String>,
    paramTypeEnum: ParamTypeEnum,
    drawPointNumbers: Int
) : BaseCharLine(lineChar, timeLabels, paramTypeEnum, drawPointNumbers) {

    /**
     * Assigned only in createSet, so calling addEntry2 first throws because it is lateinit. This
     * set holds the high-pressure curve.
     */
    lateinit var lineDataSetTwo: LineDataSet

    override fun createSet() {
        // The data must be attached first, because both sets are added through lineChar.lineData.
        lineChar.data = lineData
        lineDataSet = LineDataSet(null, "")
        lineDataSet.setDrawCircles(false)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 0f
        lineDataSet.setDrawValues(false)
        lineDataSet.setColors(Color.parseColor("#FFE54650"))
        lineChar.lineData.addDataSet(lineDataSet)

        lineDataSetTwo = LineDataSet(null, "")
        lineDataSetTwo.setDrawCircles(false)
        lineDataSetTwo.lineWidth = 1f
        lineDataSetTwo.circleRadius = 0f
        lineDataSetTwo.setDrawValues(false)
        lineDataSetTwo.setColors(Color.parseColor("#FFE54650"))
        lineChar.lineData.addDataSet(lineDataSetTwo)
    }

    /**
     * Replaces both curves rather than appending. The x value is the list index, so value i of
     * either list lands at x = i. The lists may differ in length, and an empty list clears its
     * curve.
     */
    fun addEntry2(lowValues: MutableList<Float>, hightValues: MutableList<Float>) {
        val list1: MutableList<Entry> = ArrayList()
        for (i in lowValues.indices) {
            list1.add(Entry(i.toFloat(), lowValues[i]))
        }
        lineDataSet.values = list1

        val list2: MutableList<Entry> = ArrayList()
        for (i in hightValues.indices) {
            list2.add(Entry(i.toFloat(), hightValues[i]))
        }
        lineDataSetTwo.values = list2
        // The data is notified before the chart so the chart recomputes axis bounds from the new
        // entries.
        lineData.notifyDataChanged()
        lineChar.notifyDataSetChanged()
        lineChar.invalidate()
    }

}
