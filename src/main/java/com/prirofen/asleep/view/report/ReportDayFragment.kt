/*
 * Shows one day's sleep report and lets the user move between days. initView wires the controls,
 * then onResume or an EventBus event asks ReportViewModel for the latest report. The result
 * reaches getReportSuccess through statisticsTodayReportsLiveData and is passed to showReportData,
 * which calls one setter per section; each setter parses a JSON string field of Report into a bean
 * and fills that section's card, chart and table. The view model's reportStartTime and
 * reportEndTime are the shared state read by day switching, the calendar popup, the record list
 * and every chart time axis. A calendar popup requests whole-month statistics and marks its days
 * through displayMonthData.
 */
package com.prirofen.asleep.view.report

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.GsonUtils
import com.github.mikephil.charting.charts.LineChart
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.chart.BaseCharLine
import com.prirofen.asleep.chart.BloodPressureCharLine
import com.prirofen.asleep.chart.ChartBar
import com.prirofen.asleep.event.ChangeReportDayPageEvent
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.widgets.CalendarPop
import com.prirofen.asleep.view.widgets.CircleProgressView
import com.prirofen.asleep.view.widgets.LabView
import com.prirofen.asleep.view.widgets.NonScrollGridView
import com.prirofen.asleep.view.widgets.NormalDialog
import com.prirofen.asleep.view.widgets.monthview.CustCalendarView
import com.prirofen.comm.bean.ParamTypeEnum
import com.prirofen.comm.bean.RecordTimeData
import com.prirofen.comm.bean.Report
import com.prirofen.comm.bean.ReportDayBreath
import com.prirofen.comm.bean.ReportDayFrontalTemperature
import com.prirofen.comm.bean.ReportDayHeart
import com.prirofen.comm.bean.ReportDayOxygen
import com.prirofen.comm.bean.ReportDayPosition
import com.prirofen.comm.bean.ReportDaySleepInfo
import com.prirofen.comm.bean.ReportWeekMonth
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.utils.DateUtils
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Date

/**
 * Every view lookup below goes through view!!, so these methods may only run while the fragment's
 * view exists; calling any of them after the view is destroyed throws NullPointerException.
 */
class ReportDayFragment : BaseFragment() {
    /**
     * Obtained with the viewModels() delegate, so it is scoped to this fragment and its report
     * state, including reportStartTime, outlives a configuration change of the fragment.
     */
    private val reportViewModel by viewModels<ReportViewModel>()

    /**
     * Replaced by a new popup each time the date box is clicked, and displayMonthData marks days
     * on whichever instance is current. Reading it before initView has run initCalendar throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var calendarPop: CalendarPop

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registering here and unregistering in onDetach limits the subscription to the attached
        // period, so gotoDayReportPage only runs while the fragment has a host.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun initView() {
        super.initView()
        initRefreshView()
        // initCalendar must run before any month data can arrive, because displayMonthData reads
        // calendarPop and would fail if it were still unset.
        initCalendar(Date());
        initProgress()
        initCharts()
        view!!.findViewById<ImageView>(R.id.img_daily_report_info).setOnClickListener{
            // The checks run in order and the first one that applies picks the dialog: sample
            // data, then a score of 0, then empty details text. Only when all pass and reportId is
            // non-null is the details screen opened; a null reportId or a missing context makes
            // the tap do nothing.
            if (reportViewModel.isSampleData) {
                showDialog("提示", getString(R.string.current_no_detail_data))
                return@setOnClickListener;
            }
            if (reportViewModel.reportScore == 0) {
                showDialog("提示", getString(R.string.current_no_score_data))
                return@setOnClickListener;
            }
            if (TextUtils.isEmpty(reportViewModel.reportDetailsStr)) {
                showDialog("提示", getString(R.string.current_no_detail_data))
                return@setOnClickListener;
            }
            reportViewModel.reportId?.let {
                context?.let { ctx ->
                    startActivity(
                        DailyReportDetailsActivity.newDailyReportDetailsActivity(
                            ctx,it))
                }
            }
        }
        initTimeSelections()
    }

    override fun initLiveData() {
        // Day reports arrive in getReportSuccess. Month statistics arrive in displayMonthData, or
        // in getMonthDataFail when that request fails; the day observer is given no failure
        // handler.
        observerData(reportViewModel.statisticsTodayReportsLiveData,{getReportSuccess(it)})
        observerData(reportViewModel.statisticsReportsLiveData,{displayMonthData(it)},{getMonthDataFail (it)})
    }

    override fun onResume() {
        super.onResume()
        // Loads the latest report only while no start time is known. When the user returns to the
        // fragment after choosing another day, that day stays shown instead of jumping back to the
        // newest one.
        if (reportViewModel.reportStartTime.isNullOrEmpty()) {
            //获取最新的记录
            Logger.d("获取最近最新的记录")
            showProgressBar()
            reportViewModel.getLatestStaticsReports()
        }
    }

    private fun initRefreshView() {
        // Pull-to-refresh always fetches the latest report, even while an older day is shown.
        // getReportSuccess is the step that stops the spinner.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            reportViewModel.getLatestStaticsReports()
        }
    }
    /**
     * 获取昨天／明天的数据
     */
    private fun initTimeSelections() {
        // Both arrows do nothing until a report has loaded, because the day to move from is taken
        // from reportStartTime.
        view!!.findViewById<ConstraintLayout>(R.id.cons_day_pre).setOnClickListener{
            reportViewModel.reportStartTime?.let {
                switchDate(-1)
            }
        }
        view!!.findViewById<ConstraintLayout>(R.id.cons_day_next).setOnClickListener{
            reportViewModel.reportStartTime?.let {
                val date = DateUtils.getDateByFullFormat(reportViewModel.reportStartTime)
                // Moving forward is refused when DateUtils.isNow reports the loaded date as
                // current; a toast is shown and no request is made.
                if (!DateUtils.isNow(date)) {
                    switchDate(1)
                } else {
                    showToast("已是最新日期")
                }
            }
        }
    }

    private fun switchDate(distanceDay: Int) {
        // Shifts the loaded report's day by distanceDay: -1 from the previous arrow, 1 from the
        // next arrow. The target day is then requested in the simple date format, the same format
        // the calendar popup uses.
        val date = DateUtils.getDateByFullFormat(reportViewModel.reportStartTime)
        val targetDate = DateUtils.getSwtichDate(date, distanceDay)
        showProgressBar()
        reportViewModel.getDayStaticsReportsByDate(DateUtils.formatDateSimpleFormat(targetDate))
    }

    private fun initProgress() {
        // Sets only the ring's colour; the score and its animation are applied later by
        // setBaseInfo.
        view!!.findViewById<CircleProgressView>(R.id.progress)
            .setmProgressColor(ContextCompat.getColor(ASleepApplication.aSleepApplication, R.color.c_2AC1E6))
    }

    fun gotoTodayRecordListFragment() {
        // Opens the record list for the loaded report's day and passes REQUEST_RECORD_LIST, so the
        // chosen record comes back through onActivityResult. When no report has loaded, a hint
        // dialog is shown instead.
        if (reportViewModel.reportStartTime.isNullOrEmpty()) {
            //弹出提示
            showDialog("提示", getString(R.string.current_no_monitor_data))
        } else {
            activity?.also {
                val date = DateUtils.getDateByFullFormat(reportViewModel.reportStartTime)
                val reportDate = DateUtils.formatDateSimpleFormat(date)
                startActivityForResult(TodayRecordListActivity.newIntent(it, reportDate), TodayRecordListFragment.REQUEST_RECORD_LIST)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the record-list request is handled. The returned intent
        // must carry a RecordTimeData under RECORD_TIME_DATA, because the cast to the non-null
        // type rejects a missing extra.
        if (resultCode == Activity.RESULT_OK && requestCode == TodayRecordListFragment.REQUEST_RECORD_LIST) {
            var recordTimeData = data?.getSerializableExtra(TodayRecordListFragment.RECORD_TIME_DATA) as RecordTimeData
            getReportById(recordTimeData);
        }
    }

    private fun initCalendar(date: Date) {
        // Each call builds a fresh popup around date and overwrites calendarPop, so the select and
        // month listeners below are attached to the new instance every time.
        calendarPop = CalendarPop(activity, date)
        calendarPop.height = ViewGroup.LayoutParams.WRAP_CONTENT
        calendarPop.width = ViewGroup.LayoutParams.MATCH_PARENT
        calendarPop.isFocusable = true
        calendarPop.setListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Only a selection made by a tap loads a day. The popup closes first, and nothing
                // is requested unless a report has already loaded.
                if (!isClick) return
                calendarPop.dismiss()
                reportViewModel.reportStartTime?.also {
                    showProgressBar()
                    // The picker's month is shifted down by one before it reaches
                    // DateUtils.getDate, so a picked month of 3 is passed as 2. The resulting day
                    // is formatted the same way as in switchDate.
                    reportViewModel.getDayStaticsReportsByDate(
                            DateUtils.formatDateSimpleFormat(DateUtils.getDate(
                                calendar.year,
                                calendar.month - 1,
                                calendar.day)))
                }
            }

            override fun onCalendarOutOfRange(calendar: Calendar) {

            }
        })
        calendarPop.setChangeYearMonthListener(object : CustCalendarView.YearMonthChangeListener {
            // Paging the popup to another month fetches that month's statistics, so its day
            // markers can be refreshed through displayMonthData.
            override fun change(year: Int, month: Int) {
                getMonthData(year, month)
            }
        })
        // initCalendar runs again inside this listener, and so sets this listener again; that is
        // harmless because setOnClickListener replaces the previous listener on the same view.
        view!!.findViewById<ConstraintLayout>(R.id.ll_calendar_day).setOnClickListener{
            reportViewModel.reportStartTime?.also {
                val dateByFullFormat = DateUtils.getDateByFullFormat(reportViewModel.reportStartTime)
                // Rebuilds the popup around the loaded report's date, then fetches that month's
                // data. displayMonthData fills the day markers when the data arrives.
                initCalendar(dateByFullFormat)
                getMonthData(DateUtils.getYear(dateByFullFormat), DateUtils.getMonth(dateByFullFormat))
                calendarPop.showAsDropDown(view!!.findViewById(R.id.tv_day_end_time), 0, 40, Gravity.TOP)
            }
        }
    }

    /**
     * Requests statistics for the whole month, from its first to its last day. The result arrives
     * in displayMonthData or getMonthDataFail.
     */
    private fun getMonthData(year: Int, month: Int) {
        //获取月份报表数据
        val firstDayOfMonth = DateUtils.getFirstDayOfMonth(year, month)
        val lastDayOfMonth = DateUtils.getLastDayOfMonth(year, month)
        Logger.d("date between:$firstDayOfMonth-$lastDayOfMonth")
        reportViewModel.getStaticsReports(firstDayOfMonth, lastDayOfMonth)
    }

    /**
     * 当天的数据简报
     */
    private fun getReportSuccess(report: Report?) {
        try {
            // Both loading indicators are cleared first, so they stop even when the parsing below
            // throws. The catch turns any exception into a toast and leaves whatever the sections
            // already showed.
            hideProgressBar()
            view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            //显示示例数据
            if (reportViewModel.isSampleData) {
                // The missing-file toast appears only when the fragment is in the foreground and
                // the report has no fileId. It uses the report's statusMsg when present, and the
                // fixed fallback text when the report or its message is null.
                if (isCurForeground) {
                    if (report?.fileId.isNullOrEmpty()) {
                        showToast(report?.statusMsg ?: "当日未监测")
                    }
                }
                // The demo banner follows the view model's sample-data flag on every result, so it
                // also disappears again once real data loads.
                view!!.findViewById<LinearLayout>(R.id.ll_demo).visibility = View.VISIBLE
            } else{
                view!!.findViewById<LinearLayout>(R.id.ll_demo).visibility = View.GONE
            }
            report?.let {
                // A report with a fileId but a status other than normal gets one dialog: one text
                // for still calculating, one for the error status, and statusMsg or the fallback
                // for a null or any other status. The report is still drawn below when it has
                // sleep stage data.
                if (!TextUtils.isEmpty(report.fileId)){
                    //这个时间表明数据_状态异常 或者 计算中
                    if (report.fileStatus == null|| report.fileStatus != Report.REPORT_STATUS_MORMAL){
                        if (report.fileStatus != null && report.fileStatus == Report.REPORT_STATUS_IN_CALCULATION){
                            showDialog("提示", "最新监测数据正在计算中，\n请稍后下拉刷新!")
                        } else if (report.fileStatus != null && report.fileStatus == Report.REPORT_STATUS_ERROR){
                            showDialog("提示", "上传成功，数据异常。显示示例数据!")
                        }else {
                            showDialog("提示", it.statusMsg?:"上传成功，数据异常。显示示例数据!")
                        }
                    }
                }
                //显示报表数据 只要有睡眠分期数据都可以显示
                if (report.sleepStagesData != null) {
                    // sleepStagesData can be non-null yet empty here; in that case setBaseInfo and
                    // setSleepInfo hide or skip their sections while the later setters still run.
                    showReportData(report)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showToast("解析数据错误，显示示例数据。")
        }
    }

    private fun getReportById(recordTimeData: RecordTimeData) {
        Logger.d("receive message")
        // The progress bar stays visible until a day result reaches getReportSuccess, which hides
        // it.
        showProgressBar()
        reportViewModel.getStaticsReportDetailsById(recordTimeData.id.orEmpty())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotoDayReportPage(changeReportDayPageEvent: ChangeReportDayPageEvent) {
        Logger.d("receive DayReport Page at ReportDayFragment page")
        Logger.d("获取最近最新的记录 when receiving the gotoDayReportPage")
        if (reportViewModel.reportStartTime != null) {
            showProgressBar()
            reportViewModel.getLatestStaticsReports()
        }
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_report_day_layout
    }

    override fun isShowActionBar(): Boolean {
        return false
    }

    private fun initCharts() {
        // Both bar charts are drawn empty at start so their axes and labels show before any report
        // arrives. setSleepInfo and setPosInfo later fill them with data.
        initSleepStageBar()
        initPosBar()
    }

    private fun initPosBar() {
        // The five Y labels and the five colours are listed in the same order; keep both arrays
        // the same length and order when editing either.
        view!!.findViewById<ChartBar>(R.id.pos_chart)
                .setData(null)
                .setRectDataType(1)
                .setLabelYStrs(arrayOf("俯卧", "右侧卧", "左侧卧", "直立", "仰卧"))
                .setRectDataColor(intArrayOf(
                        R.color.position_prostrate,
                        R.color.position_right_recumbent,
                        R.color.position_left_recumbent,
                        R.color.position_straight,
                        R.color.position_supine))
                .setLabels(null, null).start()
    }

    private fun initSleepStageBar() {
        // Four stage labels and four colours in matching order. The toggle for the sleep table is
        // wired here once, while the other sections wire theirs each time a report is drawn.
        view!!.findViewById<ChartBar>(R.id.sleep_stage_charbar)
                .setRectData(null)
                .setLabelYStrs(arrayOf("深睡", "浅睡", "REM", "W"))
                .setRectDataColor(intArrayOf(
                        R.color.brain_n3_p,
                        R.color.brain_n1_p,
                        R.color.brain_rem_p,
                        R.color.brain_w_p))
                .setLabels(null, null).start()


        initShowHideView(view!!.findViewById(R.id.cons_sleep_show_hide),
                         view!!.findViewById(R.id.ll_sleep_show_hide),
                         view!!.findViewById(R.id.iv_sleep_show_hide))
    }

    /**
     * 初始化展示/隐藏布局
     */
    private fun initShowHideView(consShowHide: View, llShowHide: View, imageShowHide: ImageView) {

        // Tapping the header toggles the detail container: hiding sets the ic_up icon and showing
        // sets ic_down. Without a context the container still toggles but the icon is left
        // unchanged.
        consShowHide.setOnClickListener {
            if (llShowHide.visibility == View.VISIBLE) {
                llShowHide.visibility = View.GONE
                context?.also {
                    imageShowHide.setImageDrawable(ContextCompat.getDrawable(it, R.mipmap.ic_up))
                }

            } else {
                llShowHide.visibility = View.VISIBLE
                context?.also {
                    imageShowHide.setImageDrawable(ContextCompat.getDrawable(it, R.mipmap.ic_down))
                }
            }
        }
    }

    private fun setOtherParamData(
            container: LinearLayout,
            name: String,
            datas: MutableList<ReportDataOtherParam>,
            type: Int) {
        // Replaces the container's contents with one inflated table. name becomes its title, the
        // four column headers get a unit suffix chosen by type, and each entry of datas becomes
        // one row.
        container.removeAllViews()
        val paramDataLayoutView = LayoutInflater.from(activity).inflate(
                R.layout.record_other_param_data_layout, null)
        paramDataLayoutView.findViewById<TextView>(R.id.tv_param_hint).text = name
        var typeUnit = ""
        // type selects the unit: 1 bpm, 2 percent, 3 degrees Celsius, 4 mmHg; any other value
        // leaves the headers without a unit. For type 2 the max-value header becomes 最大值, a
        // newline, then （%）.
        when (type) {
            1 -> typeUnit = "\n（bpm）"
            2 -> typeUnit = "\n（%）"
            3 -> typeUnit = "\n（℃）"
            4 -> typeUnit = "\n(mmHg)"
        }
        paramDataLayoutView.findViewById<TextView>(R.id.label_2).text = "参考值" + typeUnit
        paramDataLayoutView.findViewById<TextView>(R.id.label_3).text = "最大值" + typeUnit
        paramDataLayoutView.findViewById<TextView>(R.id.label_4).text = "最小值" + typeUnit
        paramDataLayoutView.findViewById<TextView>(R.id.label_5).text = "平均值" + typeUnit
        val reportDataAdapter = ReportDataOtherParamAdapter()
        val recordPlusData = paramDataLayoutView.findViewById<RecyclerView>(
                R.id.record_plus_data)
        recordPlusData.layoutManager = LinearLayoutManager(activity)
        // The data list is cleared and refilled before the adapter is attached, so the table holds
        // exactly the entries of datas.
        reportDataAdapter.data.clear()
        reportDataAdapter.data.addAll(datas)
        recordPlusData.adapter = reportDataAdapter
        container.addView(paramDataLayoutView)
    }

    /**
     * 显示报表数据
     */
    private fun showReportData(report: Report?) = if (activity == null || report == null) {

    } else try {
        //基础信息
        setBaseInfo(report)
        //睡眠状态
        setSleepInfo(report)
        //日期
        setDateInfo(report)
        //心率
        setSleepHeart(report)
        //血氧
        setSpo2Info(report)
        //体位
        setPosInfo(report)
        //额温
        setFrontalTemperature(report)
    } catch (e: Exception) {
        showToast("无法解析报告数据")
        e.printStackTrace()
        Logger.d("解析报告数据异常：$e")
    }


    /**
     * 显示日期
     */
    private fun setDateInfo(report: Report) {
        // The shown start and end come from the view model's times, not from the report argument,
        // so they follow whichever report the view model last stored.
        val startTime = reportViewModel.reportStartTime
        val endTime: String? = reportViewModel.reportEndTime
        val startDate = DateUtils.getDateByFullFormat(startTime)
        val startDateStr = DateUtils.formatDateMMDDHHMMSSFormat(startDate)
        // The formatted date is split at the space into a day part and a time part. The format
        // must contain a space, or startParts[1] throws.
        val startParts = startDateStr.split(" ")
        val startDay = startParts[0]
        val startTimeOfDay = startParts[1]
        val tvDayStartDate: TextView = view!!.findViewById(R.id.tv_day_start_date)
        tvDayStartDate.text = startDay
        val tvDayStartTime = view!!.findViewById<TextView>(R.id.tv_day_start_time)
        tvDayStartTime.text = startTimeOfDay
        // The end time goes through the same parse, format and split as the start time, and so
        // needs the same space in its formatted text.
        val endDate = DateUtils.getDateByFullFormat(endTime)
        val endDateStr = DateUtils.formatDateMMDDHHMMSSFormat(endDate)
        val endParts = endDateStr.split(" ")
        val endDay = endParts[0]
        val endTimeOfDay = endParts[1]
        view!!.findViewById<TextView>(R.id.tv_day_end_date).text = endDay
        view!!.findViewById<TextView>(R.id.tv_day_end_time).text = endTimeOfDay
    }

    /**
     * 设置基础信息
     */
    private fun setBaseInfo(report: Report) {
        // The score block appears only when sleep stage data exists. The number text and the ring
        // animation both take report.score, and scoreStatus is turned into a string before
        // ReportViewModel maps it to a label.
        if (!TextUtils.isEmpty(report.sleepStagesData)) {
            view!!.findViewById<FrameLayout>(R.id.fl_sleep_score).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_grade).text = report.score.toString()
            view!!.findViewById<TextView>(R.id.tv_score_status)
                    .setTextColor(ContextCompat.getColor(ASleepApplication.aSleepApplication, R.color.white))
            view!!.findViewById<TextView>(R.id.tv_score_status).text =
                    ReportViewModel.getSleepScoreStatus(report.scoreStatus.toString())
            view!!.findViewById<CircleProgressView>(R.id.progress).startAnimProgress(report.score, 0)
        } else {
            view!!.findViewById<FrameLayout>(R.id.fl_sleep_score).visibility = View.GONE
        }
    }

    /**
     * 设置全天睡眠信息
     */
    private fun setSleepInfo(report: Report) {
        if (!TextUtils.isEmpty(report.sleepStagesData)) {
            // The grid adapter is created with the still-empty list. Entries are added afterward,
            // and notifyDataSetChanged is called once they are all in.
            val data = ArrayList<DayVPBean>()
            val adapter = DayRecordVPAdapter(activity, data)
            view!!.findViewById<NonScrollGridView>(R.id.gv_sleep).adapter = adapter
            view!!.findViewById<ConstraintLayout>(R.id.cons_sleep).visibility = View.VISIBLE
            val reportDaySleepInfo: ReportDaySleepInfo = GsonUtils.fromJson(
                    report.sleepStagesData, ReportDaySleepInfo::class.java)
            view!!.findViewById<TextView>(R.id.tv_sleep_param_name).text =
                    "总记录时长: " + DateUtils.getHourMinStr(reportDaySleepInfo.totalRecordTime)
            // Start and end each add exactly one card: "--" when missing; the text from index 11
            // on when it is longer than 11 characters, so a 19-character timestamp keeps its last
            // 8; otherwise the whole string. The grid therefore always holds eight cards.
            if (TextUtils.isEmpty(reportDaySleepInfo.sleepStartTime)) {
                data.add(DayVPBean("开始时间", "", "--"))
            } else {
                reportDaySleepInfo.sleepStartTime?.let {
                    if (it.length > 11) {
                        data.add(DayVPBean("开始时间", "", it.substring(11)))
                    } else {
                        data.add(DayVPBean("开始时间", "", it))
                    }
                }
            }
            if (TextUtils.isEmpty(reportDaySleepInfo.sleepEndTIme)) {
                data.add(DayVPBean("结束时间", "", "--"))
            } else {
                reportDaySleepInfo.sleepEndTIme?.let {
                    if (it.length > 11) {
                        data.add(DayVPBean("结束时间", "", it.substring(11)))
                    } else {
                        data.add(DayVPBean("结束时间", "", it))
                    }
                }
            }
            // The stage chart is redrawn only when stage values exist. Otherwise it keeps its
            // earlier state: empty from initSleepStageBar, or an earlier report's bars.
            if (!TextUtils.isEmpty(reportDaySleepInfo.sleepStage)) {
                val sleepStages: Array<String> = reportDaySleepInfo.sleepStage.split(",").toTypedArray()
                view!!.findViewById<ChartBar>(R.id.sleep_stage_charbar).setRectData(sleepStages)
                view!!.findViewById<ChartBar>(R.id.sleep_stage_charbar).setLabelXStrs(getTimeLine())
                view!!.findViewById<ChartBar>(R.id.sleep_stage_charbar).setStarting(false).start()
            }
            // Each of the six metric cards pairs a label with the status text from getDicStatus
            // and the raw value, in this fixed display order.
            data.add(DayVPBean("觉醒次数(次)",
                               getDicStatus(reportDaySleepInfo.awakenNumStatus),
                               reportDaySleepInfo.awakenNum))
            data.add(DayVPBean("睡眠潜伏期(分钟)",
                               getDicStatus(reportDaySleepInfo.sleepLatentperiodStatus),
                               reportDaySleepInfo.sleepLatentperiodValue))
            data.add(DayVPBean("入睡时间",
                               getDicStatus(reportDaySleepInfo.fallAsleepStatus),
                               reportDaySleepInfo.fallAsleepTime))
            data.add(DayVPBean("最后醒来时间",
                               getDicStatus(reportDaySleepInfo.getUpSleepStatus),
                               reportDaySleepInfo.getUpSleepTime))
            data.add(DayVPBean("睡眠效率(%)",
                               getDicStatus(reportDaySleepInfo.sleepEfficiencyStatus),
                               reportDaySleepInfo.sleepEfficiency))
            data.add(DayVPBean("睡眠维持率(%)",
                               getDicStatus(reportDaySleepInfo.sleepMaintenanceStatus),
                               reportDaySleepInfo.sleepMaintenanceRate))
            adapter.notifyDataSetChanged()
            // The stage table always has four rows. The wake row has no proportion, and the others
            // format theirs through getPeriodProportion; null statuses become blank text.
            val sleepPlusData: MutableList<ReportDataOtherParam> = ArrayList()
            val recordParamDataLayout = LayoutInflater.from(activity).inflate(
                    R.layout.record_sleep_param_data_layout, null)
            sleepPlusData.add(ReportDataOtherParam("清醒",
                                                   reportDaySleepInfo.wPeriodTime,
                                                   "",
                                                   getDicStatus(reportDaySleepInfo.wPeriodStatus) ?: ""))
            sleepPlusData.add(ReportDataOtherParam("浅睡",
                                                   reportDaySleepInfo.n1PeriodTime,
                                                   ReportDaySleepInfo.getPeriodProportion(reportDaySleepInfo.n1PeriodProportion),
                                                   getDicStatus(reportDaySleepInfo.n1PeriodStatus) ?: ""))
            sleepPlusData.add(ReportDataOtherParam("深睡",
                                                   reportDaySleepInfo.n3PeriodTime,
                                                   ReportDaySleepInfo.getPeriodProportion(reportDaySleepInfo.n3PeriodProportion),
                                                   getDicStatus(reportDaySleepInfo.n3PeriodStatus) ?: ""))
            sleepPlusData.add(ReportDataOtherParam("REM",
                                                   reportDaySleepInfo.remPeriodTime,
                                                   ReportDaySleepInfo.getPeriodProportion(reportDaySleepInfo.remPeriodProportion),
                                                   getDicStatus(reportDaySleepInfo.remPeriodStatus) ?: ""))
            val reportDataAdapter = ReportDataSleepParamAdapter()
            val recordPlusData = recordParamDataLayout.findViewById<RecyclerView>(
                    R.id.record_plus_data)
            recordPlusData.layoutManager = LinearLayoutManager(activity)
            reportDataAdapter.data.clear()
            reportDataAdapter.data.addAll(sleepPlusData)
            recordPlusData.adapter = reportDataAdapter
            // The earlier table is removed before the new one is added, so drawing several reports
            // in a row never stacks tables.
            view!!.findViewById<LinearLayout>(R.id.ll_sleep_show_hide).removeAllViews()
            view!!.findViewById<LinearLayout>(R.id.ll_sleep_show_hide).addView(recordParamDataLayout)
        }
    }

    /**
     * 设置当天心率信息
     */
    private fun setSleepHeart(report: Report) {
        if (!TextUtils.isEmpty(report.sleepHeartRate)) {
            view!!.findViewById<ConstraintLayout>(R.id.cons_hr).visibility = View.VISIBLE
            val reportDayHeart: ReportDayHeart = GsonUtils.fromJson(
                    report.sleepHeartRate, ReportDayHeart::class.java)
            // The per-stage table is built only when the wake values exist. The chart below is
            // drawn either way. An earlier report's table is removed first.
            view!!.findViewById<LinearLayout>(R.id.ll_hr_data_container).removeAllViews()
            if (!TextUtils.isEmpty(reportDayHeart.wHeartvalues)) {
                val heartData: MutableList<ReportDataOtherParam> = ArrayList()
                // Each per-stage string must hold at least three comma-separated values, read as
                // this[0], this[1] and this[2]; "72,80" has two parts and throws
                // IndexOutOfBoundsException, which showReportData catches. The reference range
                // 60~100 is the same for all four rows.
                reportDayHeart.wHeartvalues.split(",").apply {
                    heartData.add(ReportDataOtherParam("清醒", "60~100", this[0], this[1], this[2]))
                }
                reportDayHeart.n1HeartValue.split(",").apply {
                    heartData.add(ReportDataOtherParam("浅睡", "60~100", this[0], this[1], this[2]))
                }
                reportDayHeart.n3Heartvalues.split(",").apply {
                    heartData.add(ReportDataOtherParam("深睡", "60~100", this[0], this[1], this[2]))
                }
                reportDayHeart.remHeartvalues.split(",").apply {
                    heartData.add(ReportDataOtherParam("REM", "60~100", this[0], this[1], this[2]))
                }
                setOtherParamData(view!!.findViewById(R.id.ll_hr_data_container), "脉率", heartData, 1)
            }

            //心率图表
            reportDayHeart.globalHeartList.split(",").apply {
                val globalHeartData = this;
                // Each entry of globalHeartList becomes one chart point, and a non-numeric entry
                // throws NumberFormatException. The point count is also passed to BaseCharLine.
                val floatArrayList = globalHeartData.map { it.toFloat() }
                val timeLine: Array<String> = getTimeLine()
                view!!.findViewById<LabView>(R.id.hr_label).setLabelXStrs(timeLine)
                BaseCharLine(view!!.findViewById<LineChart>(R.id.hr_chart),
                             timeLine,
                             ParamTypeEnum.PrParam, floatArrayList.size)
                        .addEntry(floatArrayList)
                // The toggle is wired only after the chart has been drawn, so when the list fails
                // to parse it is not wired during this pass.
                initShowHideView(view!!.findViewById(R.id.cons_hr_show_hide),
                                 view!!.findViewById(R.id.ll_hr_data_container),
                                 view!!.findViewById(R.id.iv_hr_show_hide))
            }


        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cons_hr).visibility = View.GONE
        }
    }

    /**
     * 设置当天血氧数据
     */
    private fun setSpo2Info(report: Report) {
        // Unlike the heart section, the per-stage table here is built every time and only after
        // the chart, so a short stage string leaves the chart drawn but skips the table and its
        // toggle.
        if (!TextUtils.isEmpty(report.sleepBloodOxygen)) {
            view!!.findViewById<ConstraintLayout>(R.id.cons_spo2).visibility = View.VISIBLE
            val reportDayOxygen: ReportDayOxygen = GsonUtils.fromJson(
                    report.sleepBloodOxygen, ReportDayOxygen::class.java)
            reportDayOxygen.globalOxygenList.split(",").apply {
                var globalOxygenData = this
                // A non-numeric entry throws before the chart changes and stops every later
                // section through showReportData's catch.
                val floatArrayList = globalOxygenData.map { it.toFloat() }
                val timeLine: Array<String> = getTimeLine()
                view!!.findViewById<LabView>(R.id.spo2_label).setLabelXStrs(timeLine)
                BaseCharLine(view!!.findViewById<LineChart>(R.id.spo2_chart),
                             timeLine,
                             ParamTypeEnum.Spo2Param,
                             floatArrayList.size)
                        .addEntry(floatArrayList)
                view!!.findViewById<LinearLayout>(R.id.ll_spo2_data_container).removeAllViews()
                val spo2Data: MutableList<ReportDataOtherParam> = ArrayList()
                reportDayOxygen.wOxygenvalues.split(",").apply {
                    spo2Data.add(ReportDataOtherParam("清醒", "95~100", this[0], this[1], this[2]))
                }
                reportDayOxygen.n1Oxygenvalues.split(",").apply {
                    spo2Data.add(ReportDataOtherParam("浅睡", "95~100", this[0], this[1], this[2]))
                }
                reportDayOxygen.n3Oxygenvalues.split(",").apply {
                    spo2Data.add(ReportDataOtherParam("深睡", "95~100", this[0], this[1], this[2]))
                }
                reportDayOxygen.remOxygenvalues.split(",").apply {
                    spo2Data.add(ReportDataOtherParam("REM", "95~100", this[0], this[1], this[2]))
                }
                setOtherParamData(view!!.findViewById(R.id.ll_spo2_data_container), "血氧", spo2Data, 2)
                initShowHideView(view!!.findViewById(R.id.cons_spo2_show_hide),
                                 view!!.findViewById(R.id.ll_spo2_data_container),
                                 view!!.findViewById(R.id.iv_spo2_show_hide))
            }

        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cons_spo2).visibility = View.GONE
        }
    }

    /**
     * 设置当天睡眠体位数据
     */
    private fun setPosInfo(report: Report) {
        if (!TextUtils.isEmpty(report.sleepPosition)) {
            view!!.findViewById<ConstraintLayout>(R.id.cons_pos).visibility = View.VISIBLE
            val reportDayPosition: ReportDayPosition = GsonUtils.fromJson(
                    report.sleepPosition, ReportDayPosition::class.java)
            // Table rows follow the order supine, prostrate, left, right, each holding the
            // report's value for that position.
            val posList: MutableList<ReportDataPosParam> = ArrayList()
            posList.clear()
            posList.add(ReportDataPosParam("仰卧", reportDayPosition.supine))
            posList.add(ReportDataPosParam("俯卧", reportDayPosition.prostrate))
            posList.add(ReportDataPosParam("左侧卧", reportDayPosition.leftRecumbent))
            posList.add(ReportDataPosParam("右侧卧", reportDayPosition.rightRecumbent))
            reportDayPosition.globalPositionList.split(",").apply {
                val globalPositionList = this
                // Every position entry must parse as an Int; a non-integer entry throws
                // NumberFormatException before the toggle, chart or table change.
                val intArrayList = globalPositionList.map { it.toInt() }
                initShowHideView(view!!.findViewById(R.id.cons_pos_show_hide),
                                 view!!.findViewById(R.id.ll_pos_data_container),
                                 view!!.findViewById(R.id.iv_pos_show_hide))
                // The chart gets the integer list together with the shared time axis and is
                // redrawn with the same rect data type used in initPosBar.
                view!!.findViewById<ChartBar>(R.id.pos_chart).setData(intArrayList.toIntArray())
                view!!.findViewById<ChartBar>(R.id.pos_chart).setLabelXStrs(getTimeLine())
                view!!.findViewById<ChartBar>(R.id.pos_chart).setRectDataType(1).setStarting(false).start()
                // Clears the earlier table before adding the newly inflated one, so only the
                // current report's rows are shown.
                view!!.findViewById<LinearLayout>(R.id.ll_pos_data_container).removeAllViews()
                val paramDataLayoutView = LayoutInflater.from(activity).inflate(
                        R.layout.record_pos_param_data_layout, null)
                val posDataAdapter = ReportDataPosParamAdapter()
                val posData = paramDataLayoutView.findViewById<RecyclerView>(R.id.rc_report_pos_data)
                posData.layoutManager = LinearLayoutManager(activity)
                posDataAdapter.data.clear()
                posDataAdapter.data.addAll(posList)
                posData.adapter = posDataAdapter
                view!!.findViewById<LinearLayout>(R.id.ll_pos_data_container).addView(paramDataLayoutView)
            }
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cons_pos).visibility = View.GONE
        }
    }

    /**
     * 设置额温数据
     */
    private fun setFrontalTemperature(report: Report) {
        if (!TextUtils.isEmpty(report.sleepFrontalTemperature)) {
            view!!.findViewById<ConstraintLayout>(R.id.cons_temp).visibility = View.VISIBLE
            val reportDayFrontalTemperature: ReportDayFrontalTemperature = GsonUtils.fromJson(
                    report.sleepFrontalTemperature,
                    ReportDayFrontalTemperature::class.java)
            // All four table rows are built before the chart, so a stage string with fewer than
            // three values stops the section before the chart is drawn. The reference range
            // 35.0~37.0 is the same for each row.
            val tempData: MutableList<ReportDataOtherParam> = ArrayList()
            reportDayFrontalTemperature.wTempvalues.split(",").apply {
                tempData.add(ReportDataOtherParam("清醒", "35.0~37.0", this[0], this[1], this[2]))
            }
            reportDayFrontalTemperature.n1Tempvalues.split(",").apply {
                tempData.add(ReportDataOtherParam("浅睡", "35.0~37.0", this[0], this[1], this[2]))
            }
            reportDayFrontalTemperature.n3Tempvalues.split(",").apply {
                tempData.add(ReportDataOtherParam("深睡", "35.0~37.0", this[0], this[1], this[2]))
            }
            reportDayFrontalTemperature.remTempvalues.split(",").apply {
                tempData.add(ReportDataOtherParam("REM", "35.0~37.0", this[0], this[1], this[2]))
            }
            reportDayFrontalTemperature.globalTempList.split(",").apply {
                val globalTempList = this
                // Temperatures are read as floats one per chart point; a non-numeric entry throws
                // and leaves the chart, table and toggle unchanged.
                val floatArrayList = globalTempList.map { it.toFloat() }
                val timeLine: Array<String> = getTimeLine()
                view!!.findViewById<LabView>(R.id.temp_label).setLabelXStrs(timeLine)
                BaseCharLine(view!!.findViewById<LineChart>(R.id.temp_chart),
                             timeLine,
                             ParamTypeEnum.TempParam,
                             floatArrayList.size)
                        .addEntry(floatArrayList)
                setOtherParamData(view!!.findViewById(R.id.ll_temp_data_container), "额温", tempData, 3)
                initShowHideView(view!!.findViewById(R.id.cons_temp_show_hide),
                                 view!!.findViewById(R.id.ll_temp_data_container),
                                 view!!.findViewById(R.id.iv_temp_show_hide))
            }

        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cons_temp).visibility = View.GONE
        }
    }

    /**
     * 设置呼吸信息
     */
    private fun setBreath(report: Report) {
        // Draws the breath chart from breatheValues. Only when the report has sleep stage data
        // does it add an apnea-event table with REM, NREM and SLEEP count columns and one default
        // row.
        if (!TextUtils.isEmpty(report.sleepBreathe)) {
            view!!.findViewById<ConstraintLayout>(R.id.cons_breath).visibility = View.VISIBLE
            val reportDayBreath: ReportDayBreath = GsonUtils.fromJson(
                    report.sleepBreathe, ReportDayBreath::class.java)
            reportDayBreath.breatheValues.split(",").apply {
                val breatheValues = this;
                val floatArrayList = breatheValues.map { it.toFloat() }
                val timeLine: Array<String> = getTimeLine()
                view!!.findViewById<LabView>(R.id.breath_label).setLabelXStrs(timeLine)
                BaseCharLine(view!!.findViewById<LineChart>(R.id.breath_chart),
                             timeLine,
                             ParamTypeEnum.BreathParam,
                             floatArrayList.size)
                        .addEntry(floatArrayList)
                // The container is cleared before the optional table is added, so a report without
                // stage data ends with an empty container.
                view!!.findViewById<LinearLayout>(R.id.ll_breath_data_container).removeAllViews()
                if (!TextUtils.isEmpty(report.sleepStagesData)) {
                    val paramExceptionDataLayout = LayoutInflater.from(activity).inflate(
                            R.layout.record_param_exception_data_layout, null)
                    paramExceptionDataLayout.findViewById<TextView>(R.id.tv_exception_name).text = "呼吸暂停事件"
                    paramExceptionDataLayout.findViewById<TextView>(R.id.tv_param_hint).text = "呼吸暂停事件"
                    paramExceptionDataLayout.findViewById<TextView>(R.id.label_2).text = "REM\n(次)"
                    paramExceptionDataLayout.findViewById<TextView>(R.id.label_3).text = "NREM\n(次)"
                    paramExceptionDataLayout.findViewById<TextView>(R.id.label_4).text = "SLEEP\n(次)"
                    val reportDataAdapter = ReportDataExceptionEventAdapter()
                    val recordPlusData = paramExceptionDataLayout.findViewById<RecyclerView>(
                            R.id.record_param_exception_data)
                    recordPlusData.layoutManager = LinearLayoutManager(activity)
                    reportDataAdapter.data.clear()
                    reportDataAdapter.data.add(ReportDataExceptionParam())
                    recordPlusData.adapter = reportDataAdapter
                    view!!.findViewById<LinearLayout>(R.id.ll_breath_data_container)
                            .addView(paramExceptionDataLayout)
                }
                initShowHideView(view!!.findViewById(R.id.cons_breath_show_hide),
                                 view!!.findViewById(R.id.ll_breath_data_container),
                                 view!!.findViewById(R.id.iv_breath_show_hide))
            }

        } else {
            view!!.findViewById<ConstraintLayout>(R.id.cons_breath).visibility = View.GONE
        }
    }

    /**
     * 设置房颤、心率异常事件
     */
    private fun setHeartExceptionEvent(report: Report) {
        // Clears the container, then adds two tables built the same way, each with the same three
        // count columns and one default row.
        view!!.findViewById<LinearLayout>(R.id.ll_heart_exception_event_container).removeAllViews()
        val afEventLayout = LayoutInflater.from(activity).inflate(
                R.layout.record_param_exception_data_layout, null)
        afEventLayout.findViewById<TextView>(R.id.tv_exception_name).text = "房颤事件"
        afEventLayout.findViewById<TextView>(R.id.tv_param_hint).text = "房颤事件"
        afEventLayout.findViewById<TextView>(R.id.label_2).text = "REM\n(次)"
        afEventLayout.findViewById<TextView>(R.id.label_3).text = "NREM\n(次)"
        afEventLayout.findViewById<TextView>(R.id.label_4).text = "SLEEP\n(次)"
        val afEventAdapter = ReportDataExceptionEventAdapter()
        val afEventData = afEventLayout.findViewById<RecyclerView>(
                R.id.record_param_exception_data)
        afEventData.layoutManager = LinearLayoutManager(activity)
        afEventAdapter.data.clear()
        afEventAdapter.data.addAll(listOf(ReportDataExceptionParam()))
        afEventData.adapter = afEventAdapter
        view!!.findViewById<LinearLayout>(R.id.ll_heart_exception_event_container)
                .addView(afEventLayout)
        val paramExceptionDataLayout = LayoutInflater.from(activity).inflate(
                R.layout.record_param_exception_data_layout, null)
        paramExceptionDataLayout.findViewById<TextView>(R.id.tv_exception_name).text = "心率异常"
        paramExceptionDataLayout.findViewById<TextView>(R.id.tv_param_hint).text = "心率异常"
        paramExceptionDataLayout.findViewById<TextView>(R.id.label_2).text = "REM\n(次)"
        paramExceptionDataLayout.findViewById<TextView>(R.id.label_3).text = "NREM\n(次)"
        paramExceptionDataLayout.findViewById<TextView>(R.id.label_4).text = "SLEEP\n(次)"
        val reportDataAdapter = ReportDataExceptionEventAdapter()
        val recordPlusData = paramExceptionDataLayout.findViewById<RecyclerView>(R.id.record_param_exception_data)
        recordPlusData.layoutManager = LinearLayoutManager(activity)
        reportDataAdapter.data.clear()
        reportDataAdapter.data.addAll(listOf(ReportDataExceptionParam()))
        recordPlusData.adapter = reportDataAdapter
        view!!.findViewById<LinearLayout>(R.id.ll_heart_exception_event_container)
                .addView(paramExceptionDataLayout)
    }

    /**
     * 设置血压数据
     */
    private fun setBloodPressure(report: Report) {
        // Five stage rows, N2 included, each carry the reference text and "--" values; type 4
        // gives the headers the mmHg unit.
        val reportDayFrontalTemperature = GsonUtils
                .fromJson(report.sleepFrontalTemperature, ReportDayFrontalTemperature::class.java)
        val bloodPressureData: MutableList<ReportDataOtherParam> = ArrayList()
        reportDayFrontalTemperature.wTempvalues.split(",").apply {
            bloodPressureData.add(ReportDataOtherParam("清醒(W)", "130~90\n85~60", "--", "--", "--"))
        }
        reportDayFrontalTemperature.n1Tempvalues.split(",").apply {
            bloodPressureData.add(ReportDataOtherParam("浅睡Ⅰ(N1)", "130~90\n85~60", "--", "--", "--"))
        }
        reportDayFrontalTemperature.n2Tempvalues.split(",").apply {
            bloodPressureData.add(ReportDataOtherParam("浅睡Ⅱ(N2)", "130~90\n85~60", "--", "--", "--"))
        }
        reportDayFrontalTemperature.n3Tempvalues.split(",").apply {
            bloodPressureData.add(ReportDataOtherParam("深睡(N3)", "130~90\n85~60", "--", "--", "--"))
        }
        reportDayFrontalTemperature.remTempvalues.split(",").apply {
            bloodPressureData.add(ReportDataOtherParam("REM", "130~90\n85~60", "--", "--", "--"))
        }
        setOtherParamData(view!!.findViewById(R.id.ll_blood_pressure_data_container),
                          "血压（mmHg）",
                          bloodPressureData,
                          4)
        //血压图表
        var axisXValues: Array<String> = getTimeLine();
        var diastolicValues = mutableListOf(60F, 65F, 60F, 63F, 70F, 80F, 65F, 66F, 67F,
                                   88F, 60F, 66F, 68F, 66F, 69F); // 舒张压
        var systolicValues = mutableListOf(90F, 95F, 132F, 97F, 98F, 120F, 125F, 91F,
                                   99F, 123F, 110F, 122F, 110F, 110F, 115F); // 收缩压
        // The chart takes the diastolic and the systolic lists; the point count passed in is the
        // diastolic list's size, 15, which matches the systolic list.
        BloodPressureCharLine(view!!.findViewById<LineChart>(R.id.blood_pressure_chart),
                              axisXValues,
                              ParamTypeEnum.BloodPressLParam, diastolicValues.size)
                .addEntries(diastolicValues, systolicValues)
        view!!.findViewById<LabView>(R.id.blood_pressure_label).setLabelXStrs(axisXValues)
        initShowHideView(view!!.findViewById(R.id.cons_blood_pressure_show_hide),
                         view!!.findViewById(R.id.ll_blood_pressure_data_container),
                         view!!.findViewById(R.id.iv_blood_pressure_show_hide))

    }

    /**
     * May return null; the metric cards pass it through as is, while the table rows replace it
     * with blank text.
     */
    private fun getDicStatus(stateIndex: Int): String? {
        return ReportViewModel.getSleepStateBySleepValue(stateIndex)
    }

    private fun getTimeLine(): Array<String> {
        // Every chart and label row calls this with the same start and end times, so all charts of
        // one report share one time axis.
        return TimeSpanDivider.getTimeLine(
                reportViewModel.reportStartTime, reportViewModel.reportEndTime)
    }

    fun showDialog(title: String?, message: String?) {
        NormalDialog.newNormalDialog(activity, title, message)
    }

    override fun showProgressBar() {
        view!!.findViewById<ProgressBar>(R.id.day_progessbar).visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        // INVISIBLE instead of GONE keeps the bar's space in the layout, so showing and hiding it
        // does not shift nearby views.
        view!!.findViewById<ProgressBar>(R.id.day_progessbar).visibility = View.INVISIBLE
    }

    /**
     * 顯示月度數據
     */
    private fun displayMonthData(result: ReportWeekMonth?) {
        // A null result is ignored; otherwise the month's statistics are passed to the current
        // popup to mark its days.
        result?.also {
            calendarPop.showMonthFlag(it.weekAndMonthStatisticalData)
        }
    }

    /**
     * 获取本月数据失败
     */
    private fun getMonthDataFail(apiResult: DataResult<ReportWeekMonth>) {
        // Shows the failure message as a toast; the popup keeps whatever markers it already had.
        showToast(apiResult.message)
    }
}
