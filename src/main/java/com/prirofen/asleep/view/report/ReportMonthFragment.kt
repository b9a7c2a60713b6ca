/*
 * Shows a monthly sleep report: a month calendar with a colored mark per recorded day, a sleep
 * quality view and a sleep progress view. When the view model holds no latest report, resuming
 * requests one; its result scrolls the calendar to the report's start month and renders it.
 * Changing month with the previous and next controls or the calendar's year-month listener updates
 * the header and requests that month's statistics through getData. Both request paths share the
 * progress bar and swipe-refresh spinner, which each success and failure handler clears.
 */
package com.prirofen.asleep.view.report

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.haibin.calendarview.Calendar
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseDetailFragment
import com.prirofen.asleep.view.widgets.NormalDialog
import com.prirofen.asleep.view.widgets.SleepProgressView
import com.prirofen.asleep.view.widgets.SleepQuatityView
import com.prirofen.asleep.view.widgets.monthview.ColorfulMonthView
import com.prirofen.asleep.view.widgets.monthview.CustCalendarView
import com.prirofen.comm.bean.ReportWeekMonth
import com.prirofen.comm.bean.StatisticsBean
import com.prirofen.comm.bean.dto.WeekMonthLastestReportDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.utils.DateUtils
import com.orhanobut.logger.Logger
import java.text.ParseException
import java.util.Date
import java.util.HashMap

class ReportMonthFragment :
    BaseDetailFragment<ReportWeekMonth>() {
    /**
     * Fragment-scoped view model holding two result streams: per-month statistics and the latest
     * month report.
     */
    private val reportViewModel: ReportViewModel by viewModels()

    override fun initLiveData() {
        super.initLiveData()
        // Only the latest-report stream is wired here; the per-month stream is exposed to the base
        // class through getLiveData.
        observerData(
            reportViewModel.latestStatisticsReportsLiveData,
            ::displayLatestData,
            ::getLatestDataFail
        )
    }

    override fun isShowActionBar() = false

    override fun initView() {

        initCalendar()
        initRefreshView()
    }


    private fun initRefreshView() {

        // Pull-to-refresh reloads the latest report, not the selected month, so a successful
        // result moves the calendar back to that report's month.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            getLatestData()

        }

    }


    override fun onResume() {
        super.onResume()

        // Fetches only when no latest report is cached, so returning to the fragment does not
        // refetch and scroll the calendar again.
        if (reportViewModel.latestReports == null) {
            getLatestData()
        }
    }


    private fun initCalendar() {
        requireView().findViewById<CustCalendarView>(R.id.calendarView_month)
            .setMonthView(ColorfulMonthView::class.java)
        requireView().findViewById<CustCalendarView>(R.id.calendarView_month)
            .setYearMonthListener { _, _ -> timeChange() }

        // Header shows selectMonth as it stands (selectMonth 3 gives "3月"); getData subtracts one
        // from the same value.
        val selectYear = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectYear
        val selectMonth = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectMonth
        requireView().findViewById<TextView>(R.id.tv_day_start_date).text =
            (selectYear.toString() + "年" + selectMonth + "月")
        requireView().findViewById<ConstraintLayout>(R.id.cons_day_pre).setOnClickListener(View.OnClickListener {
            val selectYear = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectYear
            val selectMonth = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectMonth
            // Scrolls back one month first, so timeChange reads the new selection.
            requireView().findViewById<CustCalendarView>(R.id.calendarView_month).scrollToCalendarMonth(selectYear, selectMonth, -1)
            timeChange()
        })

        requireView().findViewById<ConstraintLayout>(R.id.cons_day_next).setOnClickListener {
            val curYear = DateUtils.getCurYear()
            val curMonth = DateUtils.getCurMonth()
            val selectYear = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectYear
            val selectMonth = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectMonth
            // Forward is refused only when the selected year equals the current year and
            // selectMonth equals getCurMonth() + 1; in every other case the calendar scrolls
            // forward one month and reloads.
            if (curYear == selectYear && selectMonth == curMonth + 1) {
                showToast("已是最新日期")
            } else {
                requireView().findViewById<CustCalendarView>(R.id.calendarView_month).scrollToCalendarMonth(selectYear, selectMonth, 1)
                timeChange()
            }
        }

    }


    /**
     * Shared by both arrow buttons and the calendar's year-month listener, so the header and the
     * data always follow the calendar's current selection.
     */
    private fun timeChange() {
        val selectYear = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectYear
        val selectMonth = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectMonth
        requireView().findViewById<TextView>(R.id.tv_day_start_date).text =
            "$selectYear" + "年" + selectMonth + "月"
        getData()
    }


    override fun getData() {
        val selectYear = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectYear
        val selectMonth = requireView().findViewById<CustCalendarView>(R.id.calendarView_month).selectMonth
        // Passes selectMonth - 1, so selectMonth 3 requests the range from
        // getFirstDayOfMonth(year, 2) to getLastDayOfMonth(year, 2).
        val start = DateUtils.getFirstDayOfMonth(selectYear, selectMonth - 1)
        val end = DateUtils.getLastDayOfMonth(selectYear, selectMonth - 1)
        Logger.d("date between:$start-$end")
        showProgressBar()
        reportViewModel.getStaticsReports(start, end)
    }

    override fun displayData(data: ReportWeekMonth?) {
        // Clears both indicators because either the arrows or pull-to-refresh may have started
        // this load.
        hideProgressBar();
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        data?.let {
            // A null statistics list becomes empty, so the calendar marks are replaced by an empty
            // map and the quality view gets an empty list.
            refreshMonthGraph(it.weekAndMonthStatisticalData ?: listOf())
            refreshSleepQuality(it.weekAndMonthStatisticalData ?: listOf())
            refreshSleepProgress(it)
        }
    }


    /**
     * 更新月历中每天的睡眠质量标记
     */
    private fun refreshMonthGraph(dataList: List<StatisticsBean>) {
        // Keyed by the calendar's string form; a later record with an equal key overwrites the
        // earlier one.
        val map = HashMap<String, Calendar>()
        for (i in dataList.indices) {
            try {
                // A beginTime that fails to parse throws ParseException, which is caught, so only
                // that record is skipped.
                val date: Date = DateUtils.getDate(dataList[i].beginTime, "yyyy-MM-dd HH:mm:ss")
                val year = DateUtils.getYear(date)
                val month = DateUtils.getMonth(date)
                val day = DateUtils.getCurDays(date)
                // getMonth's value is shifted up by one here, the same shift displayLatestData
                // applies for the header; the mark color comes from sleepScoreStatus.
                val calendar = CustCalendarView.getSchemeCalendar(
                    year, month + 1, day,
                    ReportViewModel.chooseColor(dataList[i].sleepScoreStatus), "假"
                )
                map.put(calendar.toString(), calendar)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }

        //更新date
        requireView().findViewById<CustCalendarView>(R.id.calendarView_month).setSchemeDate(map)
    }


    /**
     * 更新睡眠质量
     */
    private fun refreshSleepQuality(weekEntityList: List<StatisticsBean>) {
        //更新睡眠质量
        requireView().findViewById<SleepQuatityView>(R.id.sleep_quatity_view).refreshUI(weekEntityList)
    }

    /**
     * 更新睡眠时间
     */
    private fun refreshSleepProgress(data: ReportWeekMonth?) {
        // Null input leaves the progress view unchanged.
        if (data != null) {
            requireView().findViewById<SleepProgressView>(R.id.sleep_progress_view).refreshUI(data)
        }
    }

    /**
     * Failure of the per-month request: shows the server message and stops both indicators so the
     * screen is not left loading.
     */
    override fun getDetailDataFail(apiResult: DataResult<ReportWeekMonth>) {
        showToast(apiResult.message)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        hideProgressBar();
    }

    override fun inflaterRootView(): Int = R.layout.fra_report_month_layout

    override fun getLiveData(): MutableLiveData<DataResult<ReportWeekMonth>> {
        return reportViewModel.statisticsReportsLiveData
    }

    fun showDialog(title: String, message: String) {
        NormalDialog
            .newNormalDialog(activity, title, message);

    }

    override fun showProgressBar() {
        requireView().findViewById<ProgressBar>(R.id.month_progessbar).visibility = View.VISIBLE

    }

    override fun hideProgressBar() {

        // INVISIBLE rather than GONE, so the layout does not shift when loading ends.
        requireView().findViewById<ProgressBar>(R.id.month_progessbar).visibility = View.INVISIBLE
    }

    private fun displayLatestData(weekMonthReport: ReportWeekMonth?) {
        hideProgressBar()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // A missing report or empty start or end date ends here with indicators cleared and the
        // calendar left where it was.
        if (weekMonthReport == null || TextUtils.isEmpty(weekMonthReport.startDate) || TextUtils.isEmpty(
                weekMonthReport.endDate
            )
        ) {
            return;
        }
        val startDate = DateUtils.getDateBySimpleFormat(weekMonthReport.startDate);
        val selectYear = DateUtils.getYear(startDate);
        val selectMonth = DateUtils.getMonth(startDate);

        // The header uses getMonth + 1, the reverse of the minus one in getData.
        requireView().findViewById<CustCalendarView>(R.id.calendarView_month).scrollToCalendar(startDate)
        requireView().findViewById<TextView>(R.id.tv_day_start_date).setText(
            "$selectYear" + "年" + (selectMonth + 1) + "月"
        )
        // Reuses displayData so latest and per-month results render identically.
        displayData(weekMonthReport)
    }


    private fun getLatestDataFail(apiResult: DataResult<ReportWeekMonth>) {
        showToast(apiResult.message)
        hideProgressBar();
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }


    fun getLatestData() {
        showProgressBar()
        // Always requests with the fixed month DTO, independent of the current calendar selection.
        reportViewModel.getLastedStaticsReports(WeekMonthLastestReportDto.lastedMonthReportDto)
    }
}
