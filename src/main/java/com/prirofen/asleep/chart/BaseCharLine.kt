/*
 * Wraps an MPAndroidChart LineChart for one ParamTypeEnum and shows a single non-interactive line.
 * Construction copies the arguments into fields, then sets up the chart, the axes, the legend and
 * the one data set, in that order. The Y range comes from the enum's min and max, and the X range
 * is fixed by drawPointNumbers. After that, callers pass a whole list of readings to addEntry,
 * which replaces the line's points. Subclasses can override createSet but must still assign
 * lineDataSet, because addEntry writes to it.
 */
package com.prirofen.asleep.chart

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.comm.bean.ParamTypeEnum

open class BaseCharLine(
    lineChart: LineChart,
    timeLabels: Array<String>,
    paramTypeEnum: ParamTypeEnum,
    drawPointNumbers: Int
) {

    protected lateinit var lineChart: LineChart
    protected lateinit var lineData: LineData
    private lateinit var xAxis: XAxis
    private lateinit var paramTypeEnum: ParamTypeEnum
    protected lateinit var lineDataSet: LineDataSet
    private var maxValue: Float = 0f
    private var minValue: Float = 0f
    private var drawPointNumbers: Int = 0
    private var timeLabels = arrayOf<String>()

    /**
     * Fields must be assigned before the setup calls, because setupChart reads paramTypeEnum and
     * setupAxes reads minValue, maxValue and drawPointNumbers. createSet is open and runs during
     * construction, so an override runs before the subclass's own property initializers.
     */
    init {
        this.lineChart = lineChart;
        minValue = paramTypeEnum.min;
        maxValue = paramTypeEnum.max;
        lineData = LineData();
        this.timeLabels = timeLabels;
        this.drawPointNumbers = drawPointNumbers
        this.paramTypeEnum = paramTypeEnum
        this.lineChart.setNoDataText("无数据展示");//没有数据时的文字提示
        setupChart();
        setupAxes();
        setLegend();
        createSet();
    }

    /**
     * 初始化图表
     */
    private fun setupChart() {
        // 描述文字
        lineChart.getDescription().setEnabled(false);
        // if disabled，scaling can be done on x- and y-axis separately
        lineChart.setTouchEnabled(false);
        lineChart.setPinchZoom(false);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);
        lineChart.setDrawGridBackground(false);
        //设置图表的背景颜色
        lineChart.setBackgroundColor(0xffffff);

        //设置渐变色
        val linePaint = lineChart.renderer.paintRender
        // A shader on the paint takes precedence over its solid color, so the line draws with the
        // enum's gradient rather than only the data set color.
        linePaint.shader = paramTypeEnum.linearGradientColor
        lineChart.setDrawBorders(true)
        lineChart.setBorderWidth(0.5f)
        lineChart.setBorderColor(Color.parseColor("#FF5468FF"))
    }

    /**
     * 初始化坐标轴
     */
    private fun setupAxes() {
        xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f)
        xAxis.setTextSize(8f);//字体
        xAxis.setXOffset(1f);
        xAxis.setTextColor(
            ContextCompat.getColor(
                ASleepApplication.aSleepApplication,
                R.color.c_8C98FE
            )
        )
        xAxis.setDrawAxisLine(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false)
        xAxis.setDrawGridLines(false)
        // The X range is fixed from 0 to drawPointNumbers and does not follow the data. For
        // example, with 100 and a 40-item list, the points fill only about the left 40% of the
        // width.
        xAxis.setAxisMaximum(drawPointNumbers.toFloat());

        val leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(Color.parseColor("#FF5468FF"));
        //设置坐标轴的分割线
        leftAxis.setDrawGridLines(true)
        leftAxis.setGridLineWidth(0.5f)
//设置画x/y轴
        leftAxis.setDrawAxisLine(true);
        leftAxis.setAxisLineColor(Color.parseColor("#FF5468FF"));
        leftAxis.setGridColor(Color.parseColor("#FF5468FF"));

        //绘制0值基线
        leftAxis.setDrawZeroLine(true)
        //设置Y轴标签的数量
        if (paramTypeEnum === ParamTypeEnum.PrParam) {
            leftAxis.setLabelCount(9, true);
        } else if (paramTypeEnum === ParamTypeEnum.Spo2Param) {
            leftAxis.setLabelCount(7, true);
        } else if (paramTypeEnum === ParamTypeEnum.BreathParam) {
            leftAxis.setLabelCount(5, true);
        } else if (paramTypeEnum === ParamTypeEnum.TempParam) {
            leftAxis.setLabelCount(6, true);
        } else if (paramTypeEnum === ParamTypeEnum.BloodPressLParam) {
            leftAxis.setLabelCount(14, true)
        }
        leftAxis.setTextSize(8f);//字体
        // A min of 0 lets the library compute the lower bound from the data. For example, min 35
        // fixes the axis at 35, while min 0 resets it to automatic.
        if (minValue != 0f) {
            leftAxis.setAxisMinimum(minValue)
        } else {
            leftAxis.resetAxisMinimum()
        }
        // The maximum is always fixed from the enum, so values above it are drawn outside the
        // visible range.
        leftAxis.setAxisMaximum(maxValue)
        leftAxis.setEnabled(true)

        //右侧轴
        val rightAxis = lineChart.getAxisRight()
        rightAxis.setEnabled(false)
    }

    /**
     * 隐藏图例
     */
    private fun setLegend() {
        val legend = lineChart.getLegend()
        legend.isEnabled = false
    }

    open fun createSet() {
        // Starts with no values; addEntry fills it later. This same instance is kept for the
        // chart's whole life.
        lineDataSet = LineDataSet(null, "")
        // 不画圆点
        lineDataSet.setDrawCircles(false);
        // 划线的线径
        lineDataSet.setLineWidth(1f);
        // 注点半径大小
        lineDataSet.setCircleRadius(0f);
        // 不画值
        lineDataSet.setDrawValues(false)
        lineDataSet.setColors(intArrayOf(Color.parseColor("#FF8BE5A7")));
        lineData.addDataSet(lineDataSet);

        // Attaches the data once here; later updates change lineDataSet in place instead of
        // setting new data.
        lineChart.data = lineData;

    }

    /**
     * 更新数据，和增加数据
     */
    fun addEntry(list: List<Float>) {
        // Each reading's list index becomes its X value, and the old points are replaced rather
        // than added to. For example, [60f, 62f, 61f] becomes (0,60), (1,62), (2,61).
        val values = ArrayList<Entry>()
        for (i in list.indices) {
            values.add(Entry(i.toFloat(), list[i]))
        }
        lineDataSet.values = values
        // Refreshes in order: the data recomputes its min and max, the chart recomputes its
        // layout, then invalidate triggers a redraw.
        lineData.notifyDataChanged()
        lineChart.notifyDataSetChanged()
        lineChart.invalidate()

    }
}
