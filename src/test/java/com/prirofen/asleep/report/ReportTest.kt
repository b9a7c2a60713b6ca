/*
 * Robolectric tests cover the report screens against the server named by the asleep.server
 * property. Each end-to-end test signs in and posts nights with uploadNight. It then builds
 * MainActivity on the record tab with main, and uses until to wait for the day, week or month page
 * to show the server's report. Calendars are driven through measured layouts and synthetic taps:
 * gridStart, daysBetween, cellOf and tapCell turn a date into a month-grid cell. Drawn records
 * canvas calls, so a test can count bars, marks and arc sweeps. The last five tests call
 * ReportViewModel, ChartBar, DateUtils and TimeSpanDivider directly.
 */
package com.prirofen.asleep.report

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.AppHost
import com.prirofen.asleep.chart.ChartBar
import com.prirofen.asleep.view.report.DailyReportDetailsActivity
import com.prirofen.asleep.view.report.ReportDayFragment
import com.prirofen.asleep.view.report.ReportFragment
import com.prirofen.asleep.view.report.ReportMonthFragment
import com.prirofen.asleep.view.report.ReportViewModel
import com.prirofen.asleep.view.report.ReportWeekFragment
import com.prirofen.asleep.view.report.TimeSpanDivider
import com.prirofen.asleep.view.report.TodayRecordListActivity
import com.prirofen.asleep.view.widgets.monthview.CustCalendarView
import com.prirofen.comm.bean.Report
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.utils.DateUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.LineChart
import com.prirofen.comm.repository.TokenRepository
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.haibin.calendarview.MonthView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import kotlin.math.sin

/** The Report tab (the day report, a day's records, the detailed analysis, the week and the month) against the backend stand-in, with nights uploaded as the app's SleepActivity uploads them. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {

    /** Uploads one night in the files DataHelper writes: timeinfo "<ms> " and otherinfo "hr:..,ox:..,pt:..,te:..," per EEG frame. */
    private fun uploadNight(start: Calendar, hours: Int) {
        // One line per second of the night; the range is inclusive, so 6 hours gives 21601 lines
        // in each file.
        val time = StringBuilder()
        val other = StringBuilder()
        // One posture per 45-minute block (s / 2700); after the eighth block the last posture is
        // held.
        val postures = intArrayOf(7, 2, 3, 2, 4, 2, 5, 2)
        for (s in 0..hours * 3600) {
            val minute = s / 60.0
            time.append(start.timeInMillis + s * 1000L).append(" \n")
            // The last five minutes always use posture 7; for a 6-hour night that is minute 355
            // onward.
            val pt = if (hours * 60 - minute < 5) 7 else postures[(s / 2700).coerceAtMost(postures.size - 1)]
            // The heart rate follows a 90-minute sine of 62 ± 6, from 56 to 68. At minute 22.5 the
            // sine is 1, giving 68, which the detailed analysis expects as the highest pulse.
            val hr = (62 + 6 * sin(minute / 90 * 2 * Math.PI)).toInt()
            // Oxygen steps through 95 to 98, changing every 10 minutes (s / 600 % 4); the
            // temperature swings 36.0 ± 0.3 and is written with one decimal.
            other.append("hr:$hr,ox:${95 + s / 600 % 4},pt:$pt,te:${String.format("%.1f", 36.0 + 0.3 * sin(minute / 60))},\n")
        }
        // The start time names the three files in the file-name pattern shown; the end time goes
        // in sleepEndTime, formatted with colons.
        val stamp = SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(start.time)
        val end = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(start.timeInMillis + hours * 3600_000L))
        val type = "application/octet-stream".toMediaType()
        // A form with the end time, the Bluetooth state and three file parts: 64 zero bytes for
        // data, then the timeinfo and otherinfo text built above.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("sleepEndTime", end).addFormDataPart("bluetoothState", "1")
            .addFormDataPart("file", "data_$stamp", ByteArray(64).toRequestBody(type))
            .addFormDataPart("file", "timeinfo_$stamp", time.toString().toByteArray().toRequestBody(type))
            .addFormDataPart("file", "otherinfo_$stamp", other.toString().toByteArray().toRequestBody(type)).build()
        // Each caller signs in before uploading, so a cached token is there to send as the bearer
        // header.
        val token = runBlocking { TokenRepository.getCacheToken() }
        val request = Request.Builder().url(System.getProperty("asleep.server") + "ASLEEP-ALPHA/file-monitors/uploadSleepFiles")
            .header("Authorization", "Bearer $token").post(body).build()
        // The read timeout is one minute. A failed upload fails the test, with the response body
        // as the message.
        OkHttpClient.Builder().readTimeout(Duration.ofMinutes(1)).build().newCall(request).execute().use { assertTrue(it.body!!.string(), it.isSuccessful) }
    }

    /**
     * Today's date moved back by daysAgo, at the given hour and minute, with seconds zeroed:
     * night(1, 23, 0) is yesterday at 23:00:00.
     */
    private fun night(daysAgo: Int, hour: Int, minute: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, -daysAgo); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /**
     * Polls for up to 10 s of wall time and idles the main looper between checks. After success it
     * moves the looper's clock 2 s more, so delayed work started by the new data has run before
     * the asserts.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    /**
     * Pre-order walk: each fragment comes before the fragments in its child manager, so nested
     * pages are found too.
     */
    private fun all(manager: FragmentManager): List<Fragment> = manager.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    /**
     * Returns the first match in that order; it throws if there is none.
     */
    private inline fun <reified T : Fragment> FragmentManager.find(): T = all(this).filterIsInstance<T>().first()

    /**
     * Opens the record tab, then drains every started activity, so later calls to
     * nextStartedActivity see only what the test itself starts.
     */
    private fun main(): FragmentActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<RadioButton>(R.id.rd_record).performClick()
        ShadowLooper.idleMainLooper()
        while (shadowOf(activity).nextStartedActivity != null) continue
        return activity
    }

    private fun tab(activity: FragmentActivity, id: Int) {
        val report = activity.supportFragmentManager.find<ReportFragment>().requireView()
        report.findViewById<RadioButton>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()
    private fun quality(page: View) = text(page.findViewById(R.id.sleep_quatity_view), R.id.tv_sleep_status)
    /**
     * Idles after the click so handlers posted by it have run before the next assert.
     */
    private fun click(root: View, id: Int) = root.findViewById<View>(id).performClick().also { ShadowLooper.idleMainLooper() }

    /** What a view draws: the rects, circles and arc sweeps on its canvas. */
    private class Drawn(view: View) : Canvas(Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)) {
        /**
         * The canvas is backed by a bitmap of at least 1×1, since a view with no size yet would
         * give a zero size. The lists fill when init draws the view.
         */
        val rects = mutableListOf<RectF>()
        val circles = mutableListOf<Pair<Float, Float>>()
        val sweeps = mutableListOf<Float>()
        /**
         * The overrides skip super, so nothing is painted; only rect geometry, circle centres and
         * arc sweeps are kept.
         */
        override fun drawRect(l: Float, t: Float, r: Float, b: Float, p: Paint) { rects += RectF(l, t, r, b) }
        override fun drawRect(r: RectF, p: Paint) { rects += RectF(r) }
        override fun drawCircle(x: Float, y: Float, radius: Float, p: Paint) { circles += x to y }
        override fun drawArc(o: RectF, start: Float, sweep: Float, center: Boolean, p: Paint) { sweeps += sweep }
        /**
         * Runs after the property initialisers above, so the lists exist before the view draws
         * into this canvas.
         */
        init { view.draw(this) }
    }

    /** A month grid: six rows of seven days from the Sunday on or before the 1st of the month shown. */
    private fun gridStart(month: Calendar): Calendar = Calendar.getInstance().apply {
        // clear() zeroes every field first, so the result is midnight on the 1st with no time of
        // day left over.
        clear(); set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1)
        // Moves back to Sunday: if the 1st is a Wednesday (DAY_OF_WEEK 4), this adds 1 - 4 = -3
        // days.
        add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - get(Calendar.DAY_OF_WEEK))
    }
    /**
     * floorDiv rounds toward negative infinity, so a night before the grid start gets a negative
     * index; -1.5 days gives -2, not -1.
     */
    private fun daysBetween(from: Calendar, to: Calendar) = Math.floorDiv(to.timeInMillis - from.timeInMillis, 86_400_000L).toInt()
    /**
     * Row times 7 plus column. In a 1050×900 view the cells are 150×150, so the point (310, 460)
     * is row 3, column 2, cell 23.
     */
    private fun cellOf(grid: View, x: Float, y: Float) = (y / (grid.height / 6)).toInt() * 7 + (x / (grid.width / 7)).toInt()
    /**
     * Taps the centre of the cell, so rounding in cellOf cannot move the tap into a neighbour.
     */
    private fun tapCell(grid: View, cell: Int) =
        tap(grid, (cell % 7 + 0.5f) * (grid.width / 7), (cell / 7 + 0.5f) * (grid.height / 6))

    /**
     * Gives a view an exact size and position, so cell arithmetic and view holders work on real
     * dimensions; the default is 1080×1200.
     */
    private fun layout(view: View, width: Int = 1080, height: Int = 1200) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, width, height)
    }

    /**
     * A down and an up at the same point 10 ms apart, then an idle so the click handlers run.
     */
    private fun tap(view: View, x: Float, y: Float) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Depth-first: the view itself comes before its descendants, in child order.
     */
    private fun findAll(view: View, type: Class<*>): List<View> =
        (if (type.isInstance(view)) listOf(view) else emptyList()) +
            if (view is ViewGroup) (0 until view.childCount).flatMap { findAll(view.getChildAt(it), type) } else emptyList()

    /**
     * Joins the texts of every TextView in the latest toast's view; null when there is no toast or
     * it has no view.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.let { findAll(it, TextView::class.java).joinToString { (it as TextView).text } }
    private fun day(c: Calendar) = SimpleDateFormat("MM-dd").format(c.time)
    private fun clock(c: Calendar) = SimpleDateFormat("HH:mm:ss").format(c.time)

    @Test
    fun dayReport() {
        TestAccount.signIn()
        val last = night(1, 23, 0)
        val before = night(2, 22, 30)
        // Two nights are uploaded, the older first: 7 hours two days ago and 6 hours last night.
        uploadNight(before, 7)
        uploadNight(last, 6)
        val activity = main()
        val root = activity.supportFragmentManager.find<ReportDayFragment>().requireView()
        // The day page opens on the latest report, last night's.
        until("latest report") { text(root, R.id.tv_day_start_date) == day(last) }
        assertEquals(clock(last), text(root, R.id.tv_day_start_time))
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_demo).visibility)
        val score = text(root, R.id.tv_grade).toInt()
        assertTrue(score > 0)
        // The score ring sweeps score percent of 360 degrees: a score of 80 draws 288.
        assertEquals(360f * score / 100, Drawn(root.findViewById(R.id.progress)).sweeps.last(), 0.5f)
        // The 6-hour night draws 72 stage bars, the same count as each line chart's entries below.
        assertEquals(72, Drawn(root.findViewById(R.id.sleep_stage_charbar)).rects.size)
        for (chart in listOf(R.id.hr_chart, R.id.spo2_chart, R.id.temp_chart)) {
            assertEquals(72, root.findViewById<LineChart>(chart).lineData.entryCount)
        }
        // Each table must show a row naming REM or the supine posture label.
        for (table in listOf(R.id.ll_hr_data_container, R.id.ll_spo2_data_container, R.id.ll_temp_data_container, R.id.ll_pos_data_container)) {
            assertTrue(findAll(root.findViewById(table), TextView::class.java).any { (it as TextView).text.contains("REM") || it.text == "仰卧" })
        }

        click(root, R.id.cons_day_pre)
        until("previous day") { text(root, R.id.tv_day_start_date) == day(before) }
        click(root, R.id.cons_day_next)
        until("next day") { text(root, R.id.tv_day_start_date) == day(last) }
        click(root, R.id.cons_day_next)
        // Stepping past the latest real night reaches today, which shows the sample.
        until("today: the sample") { text(root, R.id.tv_day_start_date) == day(night(0, 23, 0)) }
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_demo).visibility)
        // The sample always starts at 23:00:33, the same time the merge test expects.
        assertEquals("23:00:33", text(root, R.id.tv_day_start_time))
        click(root, R.id.cons_day_next)
        // Today is the last day, so one more step only shows a toast.
        assertEquals("已是最新日期", toast())

        // From today's sample the calendar shows this month, its days with data marked; a day picked loads its report.
        click(root, R.id.ll_calendar_day)
        // The calendar opens as a popup window; its content is laid out by hand and then given a
        // second of clock.
        val popup = shadowOf(activity.application).latestPopupWindow.contentView
        layout(popup)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val grid = findAll(popup, MonthView::class.java).single()
        val today = Calendar.getInstance()
        until("month marks") { Drawn(grid).rects.isNotEmpty() }
        // Each mark rect maps to a cell by its centre x and its top. Only nights in the current
        // month are expected, so early in a month a night from the month before is left out.
        val marks = Drawn(grid).rects.map { cellOf(grid, it.centerX(), it.top) }.toSet()
        val first = gridStart(today)
        assertEquals(listOf(last, before).filter { it.get(Calendar.MONTH) == today.get(Calendar.MONTH) }.map { daysBetween(first, it) }.toSet(), marks)
        // before is picked when it lies on or after the grid's first cell; otherwise last is
        // picked.
        val pick = if (daysBetween(first, before) >= 0) before else last
        tapCell(grid, daysBetween(first, pick))
        until("picked day") { text(root, R.id.tv_day_start_date) == day(pick) }
        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_demo).visibility)

        // The calendar's month buttons cross the year: January back to December, December on to January.
        click(root, R.id.ll_calendar_day)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val calendar = findAll(shadowOf(activity.application).latestPopupWindow.contentView, CustCalendarView::class.java).single() as CustCalendarView
        val year = today.get(Calendar.YEAR)
        // Setting January 1 makes month_pre cross back into December of last year; selectMonth
        // counts from 1, as the asserts show.
        calendar.setDate(Calendar.getInstance().apply { set(year, Calendar.JANUARY, 1) }.time)
        click(calendar, R.id.month_pre)
        assertEquals(year - 1 to 12, calendar.selectYear to calendar.selectMonth)
        click(calendar, R.id.month_next)
        assertEquals(year to 1, calendar.selectYear to calendar.selectMonth)
    }

    @Test
    fun recordsOfADay() {
        TestAccount.signIn()
        val nap = night(1, 13, 0)
        val last = night(1, 23, 0)
        // A two-hour nap at 13:00 and a six-hour night at 23:00, both yesterday, so the day holds
        // two records.
        uploadNight(nap, 2)
        uploadNight(last, 6)
        val activity = main()
        val root = activity.supportFragmentManager.find<ReportDayFragment>().requireView()
        until("latest report") { text(root, R.id.tv_day_start_time) == clock(last) }
        click(activity.supportFragmentManager.find<ReportFragment>().requireView(), R.id.iv_more_report)
        // The record list is started for a result, so it is built from that request's intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        val list = Robolectric.buildActivity(TodayRecordListActivity::class.java, request.intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.rc_base)
        until("records") { rows.adapter!!.itemCount == 2 }
        layout(rows)
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is the nap: record 1, two hours long, with its date and start time.
        assertEquals(listOf("记录 1", "2小时0分钟", day(nap), clock(nap)), listOf(R.id.tv_record_sno, R.id.tv_total_record_time,
            R.id.tv_total_record_start_date, R.id.tv_total_record_start_time).map { text(first, it) })
        first.performClick()
        assertTrue(list.isFinishing)
        // The list's result is passed back by hand; the day page then shows the picked nap.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).resultIntent)
        until("picked record") { text(root, R.id.tv_day_start_time) == clock(nap) }
    }

    @Test
    fun detailedAnalysis() {
        TestAccount.signIn()
        val activity = main()
        val root = activity.supportFragmentManager.find<ReportDayFragment>().requireView()
        // With nothing uploaded, the day shows the sample along with a toast.
        until("no report yet: the sample") { root.findViewById<View>(R.id.ll_demo).visibility == View.VISIBLE }
        assertEquals("当日未监测", toast())
        click(root, R.id.img_daily_report_info)
        // On the sample, the info button opens a dialog with the no-detail text and starts no
        // activity.
        assertTrue(AppHost.texts(AppHost.shownDialog()!!.window!!.decorView).contains(activity.getString(R.string.current_no_detail_data)))
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        AppHost.shownDialog()!!.dismiss()

        val last = night(1, 23, 0)
        uploadNight(last, 6)
        val refresh = root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        until("pulled: the real report") { root.findViewById<View>(R.id.ll_demo).visibility == View.GONE }
        val score = text(root, R.id.tv_grade)
        click(root, R.id.img_daily_report_info)
        // On a real report, the info button starts DailyReportDetailsActivity, which is built from
        // that intent.
        val details = Robolectric.buildActivity(DailyReportDetailsActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val page = details.window.decorView
        until("analysis") { text(page, R.id.tv_daily_report_overall_rating) == score }
        assertEquals("睡眠分析报告", text(page, R.id.tv_header_title))
        assertTrue(text(page, R.id.tv_daily_report_user_detection_time).startsWith(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(last.time)))
        // 68 is the peak of uploadNight's heart-rate curve.
        assertTrue(text(page, R.id.tv_daily_report_sleep_heart_rate_highest).startsWith("睡眠期间最高脉率：68次/分钟"))
        assertTrue(text(page, R.id.tv_daily_report_all_sleep_time).endsWith("分钟"))
    }

    @Test
    fun weekAndMonth() {
        TestAccount.signIn()
        val last = night(1, 23, 0)
        val weekBefore = night(8, 23, 0)
        // A 7-hour night eight days ago falls in the previous week; a 2-hour night last night
        // falls in the latest.
        uploadNight(weekBefore, 7)
        uploadNight(last, 2)
        val activity = main()
        tab(activity, R.id.rd_week)
        val weekPage = activity.supportFragmentManager.find<ReportWeekFragment>()
        val week = weekPage.requireView()
        // Monday of the week that holds last night, worked out with the app's own DateUtils.
        val monday = Calendar.getInstance().apply { timeInMillis = DateUtils.getMondayOfWeek(last.time) }
        val mondayBefore = (monday.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -7) }
        val chart = week.findViewById<LineChart>(R.id.chart)
        // The page first asks for this week (S5), then for the latest week (S6): wait for the latter.
        until("latest week") { ViewModelProvider(weekPage)[ReportViewModel::class.java].latestReports != null && chart.lineData.entryCount == 1 }
        // The page shows the latest week's Monday.
        assertEquals(day(monday), text(week, R.id.tv_week_start))
        val score = chart.lineData.dataSets[0].values[0].y.toInt()
        assertEquals("${score}分", text(week, R.id.tv_average_sleep_time_score))
        assertEquals("本周睡眠时长", text(week, R.id.month_tag))
        // The short last night scores 60 or less (poor): its week is all poor, the week before all good.
        assertTrue("$score", score <= 60)
        assertEquals("睡眠质量较差： 100%(睡眠质量占比)", quality(week))
        // One step back reaches the week of the 7-hour night; the chart must show that week's own
        // score.
        click(week, R.id.cons_day_pre)
        until("previous week") { text(week, R.id.tv_week_start) == day(mondayBefore) }
        until("its chart") { chart.lineData.entryCount == 1 && chart.lineData.dataSets[0].values[0].y.toInt() != score }
        assertEquals("睡眠质量不错： 0%(睡眠质量占比)", quality(week))
        // Back to the latest week; on a Monday the current week still follows it.
        repeat(if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) 3 else 2) { click(week, R.id.cons_day_next) }
        assertEquals("已是最新日期", toast())
        // The Sunday before this week always shows in the calendar's month grid; picking it shows the week before.
        click(week, R.id.cons_week_date)
        val popup = shadowOf(activity.application).latestPopupWindow.contentView
        layout(popup)
        val grid = findAll(popup, MonthView::class.java).single()
        // The grid starts on a Sunday no later than the 1st, and a Monday is never that Sunday, so
        // this index is at least 0. It is the Sunday before monday.
        tapCell(grid, daysBetween(gridStart(monday), monday) - 1)
        until("picked week") { text(week, R.id.tv_week_start) == day(mondayBefore) }

        tab(activity, R.id.rd_month)
        val month = activity.supportFragmentManager.find<ReportMonthFragment>().requireView()
        // Keeps the nights that fall in last night's month; the poor share is then 100 / 1 = 100
        // or 100 / 2 = 50.
        val both = listOf(last, weekBefore).filter { it.get(Calendar.MONTH) == last.get(Calendar.MONTH) }
        // The month header shows the year and a 1-based month, e.g. 2025 and 12 for December.
        until("latest month") { text(month, R.id.tv_summary) != "" && text(month, R.id.tv_day_start_date) == "${last.get(Calendar.YEAR)}年${last.get(Calendar.MONTH) + 1}月" }
        assertEquals("本月睡眠时长", text(month, R.id.month_tag))
        assertEquals("睡眠质量较差： ${100 / both.size}%(睡眠质量占比)", quality(month))
        val calendar = findAll(month, MonthView::class.java).single()
        // At 1050×900 each cell is 150×150, so the circle centres map onto cells.
        layout(calendar, 1050, 900)
        val first = gridStart(last)
        assertEquals(both.map { daysBetween(first, it) }.toSet(), Drawn(calendar).circles.map { (x, y) -> cellOf(calendar, x, y) }.toSet())
    }

    @Test
    fun mergeReportResultChoosesTheServerReportOrTheSample() = runBlocking {
        val model = ReportViewModel()
        // Builds a successful result carrying the given file id and status, with a score of 70.
        fun server(id: String, status: Int) = DataResult(200, "ok", Report().apply { fileId = id; fileStatus = status; score = 70 })
        val day = DateUtils.getDateBySimpleFormat("2025-12-31")
        val real = server("a1", 1)
        // A status of 1 with a non-empty id returns the very same result object.
        assertTrue(model.mergeReportResult(real, day) === real)
        // Statuses 2 and 3, an empty id, and a server error each give the sample. The message is
        // the server's, except that an empty id gives the not-monitored text; fileStatus is
        // copied, and is 1 when there is no data.
        for ((sent, msg) in listOf(server("a2", 2) to "ok", server("a3", 3) to "ok", server("", 1) to "当日未监测",
            DataResult<Report>(500, "服务器错误", null) to "服务器错误")) {
            val shown = model.mergeReportResult(sent, day).data!!
            assertTrue(shown.isSample)
            assertEquals(sent.data?.fileStatus ?: 1, shown.fileStatus)
            assertEquals(msg, shown.statusMsg)
            // The sample's times move onto the requested day, with the end falling on the next
            // day.
            assertEquals("2025-12-31 23:00:33" to "2026-01-01 06:15:21", shown.createdTime to shown.sleepEndTime)
        }
        // With no day, the sample keeps its default end date.
        assertEquals("2020-08-09 06:15:21", model.mergeReportResult(server("", 1), null).data!!.sleepEndTime)
    }

    @Test
    fun aBarChartOfIntegerDataWithNoValuesYetDrawsNoBars() {
        val bar = ChartBar(RuntimeEnvironment.getApplication()).setLabelYStrs(arrayOf("W")).setRectDataColor(intArrayOf(R.color.green))
        // Data type 2 with no values set yet must draw no rects at all.
        layout(bar.setRectDataType(2))
        assertEquals(0, Drawn(bar).rects.size)
    }

    @Test
    fun weekAndMonthDates() {
        val full = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val sunday = DateUtils.getDateByFullFormat("2026-01-04 10:00:00")
        // A Sunday belongs to the week that began on the Monday before it; the week ends on that
        // Sunday at 23:59:59.
        assertEquals("2025-12-29 00:00:00", full.format(Date(DateUtils.getMondayOfWeek(sunday))))
        assertEquals("2026-01-04 23:59:59", full.format(Date(DateUtils.getWeekdayOfWeek(sunday))))
        // A Monday maps to its own midnight.
        assertEquals("2025-12-29 00:00:00", full.format(Date(DateUtils.getMondayOfWeek(DateUtils.getDateBySimpleFormat("2025-12-29")))))
        // Month indexes start at 0, so (2025, 11) is December; February 2028 ends on the 29th.
        assertEquals(listOf("2025-12-01", "2025-12-31", "2026-01-01", "2028-02-29"), listOf(DateUtils.getFirstDayOfMonth(2025, 11),
            DateUtils.getLastDayOfMonth(2025, 11), DateUtils.getFirstDayOfMonth(2026, 0), DateUtils.getLastDayOfMonth(2028, 1)))
        // Adding one day to December 31 crosses into the new year.
        assertEquals("2026-01-01", DateUtils.formatDateSimpleFormat(DateUtils.getSwtichDate(DateUtils.getDateBySimpleFormat("2025-12-31"), 1)))
    }

    @Test
    fun timeLabelsSplitTheNightIntoEight() {
        // Eight hours split into eight steps gives nine labels, one on each hour.
        assertEquals(listOf("23:00", "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00"),
            TimeSpanDivider.getTimeLine("2025-12-31 23:00:00", "2026-01-01 07:00:00").toList())
        // 3599 s / 8 is about 450 s, a little under 7.5 minutes, so the second label is 23:07.
        assertEquals("23:07", TimeSpanDivider.getTimeLine("2025-12-31 23:00:00", "2025-12-31 23:59:59")[1])
        // A missing start or end gives an empty array rather than an error.
        assertEquals(0, TimeSpanDivider.getTimeLine(null, null).size)
    }
}
