/*
 * Shows one week of sleep statistics and lets the user move the shown range by a week or jump to
 * the week of a date picked in a calendar popup. selectMonday and selectWeekday hold the range as
 * epoch milliseconds. Every change to them goes through timeChange, which relabels
 * tv_week_start/tv_week_end and requests that range through ReportViewModel. A second request asks
 * the view model for the latest week. Its answer overwrites the range with the server's dates
 * before drawing, so the two responses feed the same chart, quality and progress views through
 * refreshData.
 */
package com.prirofen.asleep.view.report

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.prirofen.asleep.R
import com.prirofen.asleep.chart.WeekCharLineHelper
import com.prirofen.asleep.view.base.BaseDetailFragment
import com.prirofen.asleep.view.widgets.CalendarPop
import com.prirofen.asleep.view.widgets.NormalDialog
import com.prirofen.asleep.view.widgets.monthview.ColorfulMonthView
import com.prirofen.comm.bean.ReportWeekMonth
import com.prirofen.comm.bean.StatisticsBean
import com.prirofen.comm.bean.dto.WeekMonthLastestReportDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.utils.DateUtils
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.fra_report_week_layout.*
import java.util.Date

class ReportWeekFragment : BaseDetailFragment<ReportWeekMonth>() {
    private val reportViewModel: ReportViewModel by viewModels()
    /**
     * Start and end of the shown range, in epoch milliseconds. They are only valid after
     * initCalendar, and every handler that changes them also updates the two labels.
     */
    private var selectMonday: Long = 0
    private var selectWeekday: Long = 0
    /**
     * Assigned in showCalendar, which initCalendar runs before any click listener can fire.
     */
    private lateinit var pop: CalendarPop

    override fun initLiveData() {
        super.initLiveData()
        observerData(
            reportViewModel.latestStatisticsReportsLiveData,
            ::displayLatestData,
            ::getLatestDataFail
        )
    }



    override fun initView() {
        initCalendar()
        initChart()
        initRefreshView()
    }

    override fun onResume() {
        super.onResume()
        // Resuming refetches only while the view model holds no latestReports. Each latest
        // response replaces the range via displayLatestData, so refetching could reset a week the
        // user picked.
        if (reportViewModel.latestReports == null) {
            getLatestData()
        }
    }

    private fun initRefreshView() {
        // Pull-to-refresh asks for the latest week, not the selected one; both latest handlers
        // clear isRefreshing.
        swipeRefreshLayout.setOnRefreshListener {
            getLatestData()
        }
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_report_week_layout
    }

    override fun isShowActionBar(): Boolean {
        return false
    }

    private fun initCalendar() {
        //用当前的周数算
        selectWeekday = DateUtils.getWeekdayOfWeek()
        //这里算的是本周周一的时间
        selectMonday = DateUtils.getMondayOfWeek()
        val weekEnd = DateUtils.formatDateMMDDFormat(Date(selectWeekday))
        val weekStart = DateUtils.formatDateMMDDFormat(Date(selectMonday))
        tv_week_start.text = weekStart
        tv_week_end.text = weekEnd
        showCalendar()
        // A new popup is built on each tap so it opens on the current selectMonday; setSchemeDate
        // must follow showCalendar because it targets that new instance.
        cons_week_date.setOnClickListener {
            showCalendar()
            pop.setSchemeDate(selectMonday, 7)
            pop.showAsDropDown(
                cons_report_datetime,
                0,
                40,
                Gravity.TOP
            )
        }
        cons_day_pre.setOnClickListener {
            // Both ends move by seven calendar days, so a daylight-saving change keeps them at
            // their time of day and the span between them is kept.
            selectWeekday = DateUtils.getSwtichDate(Date(selectWeekday), -7).time
            selectMonday = DateUtils.getSwtichDate(Date(selectMonday), -7).time
            timeChange()
        }
        cons_day_next.setOnClickListener {
            // Once the range's end lies after now, forward moves are refused. An end still in the
            // past allows one more step, even if the new end then lands in the future.
            if (Date().time < selectWeekday) {
                showToast("已是最新日期")
            } else {
                selectWeekday = DateUtils.getSwtichDate(Date(selectWeekday), 7).time
                selectMonday = DateUtils.getSwtichDate(Date(selectMonday), 7).time
                timeChange()
            }

        }
    }

    private fun showCalendar() {
        pop = CalendarPop(activity, selectMonday, ColorfulMonthView::class.java)
        pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        pop.width = ViewGroup.LayoutParams.MATCH_PARENT
        pop.isFocusable = true
        pop.setListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {
            }

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Only user taps change the range; selections reported with isClick false are
                // ignored.
                if (isClick) {
                    // calendar.month is 1-based here, so it is reduced by one before getDate.
                    val date =
                        DateUtils.getDate(
                            calendar.year,
                            calendar.month - 1,
                            calendar.day
                        )

                    // The picked day is widened to its whole week, so any day of one week yields
                    // the same range.
                    selectWeekday = DateUtils.getWeekdayOfWeek(date)
                    selectMonday = DateUtils.getMondayOfWeek(date)

                    timeChange()
                    pop.dismiss()
                }
            }

        })
    }

    private fun initChart() {
        chart.apply {
            WeekCharLineHelper.initWeekCharLine(this)
        }
    }

    /**
     * Shared path after every manual range change: relabel first, then fetch, so the labels match
     * the request already in flight.
     */
    private fun timeChange() {

        val weekEnd = DateUtils.formatDateMMDDFormat(Date(selectWeekday))
        val weekStart = DateUtils.formatDateMMDDFormat(Date(selectMonday))
        tv_week_end.text = weekEnd
        tv_week_start.text = weekStart
        getData()
    }

    private fun refreshData(reportWeekMonth: ReportWeekMonth) {
        // Null statistics are passed on as an empty list so the chart and quality view are
        // redrawn, not left showing the previous week.
        swipeRefreshLayout.isRefreshing = false
        hideProgressBar()
        WeekCharLineHelper.refreshSleepWeekLine(
            chart,
            reportWeekMonth.weekAndMonthStatisticalData ?: emptyList()
        )
        refreshSleepQuality(reportWeekMonth.weekAndMonthStatisticalData ?: emptyList())
        refreshSleepProgress(reportWeekMonth)
    }


    /**
     * Sends the selected range as yyyy-MM-dd strings; the answer arrives on
     * statisticsReportsLiveData, the stream getLiveData returns.
     */
    override fun getData() {
        val weekStart = DateUtils.formatDate(Date(selectMonday), "yyyy-MM-dd")
        val weekEnd = DateUtils.formatDate(Date(selectWeekday), "yyyy-MM-dd")
        Logger.d("weekStart: weekEnd$weekStart--" + weekEnd)
        showProgressBar()
        reportViewModel.getStaticsReports(weekStart, weekEnd)
    }

     /**
      * The request carries only lastedWeekReportDto, not the range formatted above, so the server
      * picks the week.
      */
     fun getLatestData() {
        val weekStart = DateUtils.formatDate(Date(selectMonday), "yyyy-MM-dd")
        val weekEnd = DateUtils.formatDate(Date(selectWeekday), "yyyy-MM-dd")
        Logger.d("weekStart: weekEnd$weekStart--" + weekEnd)
        showProgressBar()
        reportViewModel.getLastedStaticsReports(WeekMonthLastestReportDto.lastedWeekReportDto)
    }

    override fun displayData(data: ReportWeekMonth?) {
        data?.let {
            refreshData(it)
        }
    }

    private fun refreshSleepQuality(statisticsBeans: List<StatisticsBean>) {
        sleep_quatity_view.refreshUI(statisticsBeans)
    }

    private fun refreshSleepProgress(reportWeekMonth: ReportWeekMonth) {
        sleep_progress_view.refreshUI(reportWeekMonth)

    }

    override fun getLiveData(): MutableLiveData<DataResult<ReportWeekMonth>> {
        return reportViewModel.statisticsReportsLiveData
    }


    override fun showProgressBar() {
        // Both request paths show this indicator, and each success and failure handler hides it
        // again.
        week_progessbar.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        // INVISIBLE keeps the bar's space in the layout, so hiding it does not shift neighbouring
        // views.
        week_progessbar.visibility = View.INVISIBLE
    }

    /**
     * Failure for a range request shows the server message and stops both the progress bar and the
     * refresh spinner.
     */
    override fun getDetailDataFail(apiResult: DataResult<ReportWeekMonth>) {
        showToast(apiResult.message)
        hideProgressBar()
        swipeRefreshLayout.isRefreshing = false
    }

    private fun displayLatestData(data: ReportWeekMonth?) {
        hideProgressBar()
        swipeRefreshLayout.isRefreshing = false
        data?.let {
            // The range is replaced only when both dates are present; otherwise nothing is drawn
            // and the previous range and labels stay.
            if (!TextUtils.isEmpty(it.startDate) && !TextUtils.isEmpty(it.endDate)) {
                //yyyy-MM-dd  --> 时间戳
                selectMonday = DateUtils.getDateBySimpleFormat(it.startDate).time
                selectWeekday = DateUtils.getDateBySimpleFormat(it.endDate).time
                //时间戳  --> MM-dd
                val weekEnd = DateUtils.formatDateMMDDFormat(Date(selectWeekday))
                val weekStart = DateUtils.formatDateMMDDFormat(Date(selectMonday))
                tv_week_end.text = weekEnd
                tv_week_start.text = weekStart
                // displayData runs refreshData, which again clears both indicators, so this path
                // ends in the same state as a range request.
                displayData(it)
            }


        }
    }

    private fun getLatestDataFail(apiResult: DataResult<ReportWeekMonth>) {
        showToast(apiResult.message)
        hideProgressBar()
        swipeRefreshLayout.isRefreshing = false
    }


    /**
     * Only builds the dialog through NormalDialog.newNormalDialog; nothing in this fragment calls
     * it.
     */
    fun showDialog(title: String, message: String) {
        NormalDialog.newNormalDialog(activity, title, message)
    }

}
