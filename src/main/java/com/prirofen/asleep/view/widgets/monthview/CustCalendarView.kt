/*
 * Wraps a CalendarView in an inflated layout with year and month labels and navigation buttons.
 * The forward buttons refuse to move past the current month. Each of the four navigation buttons
 * reads the selected calendar, works out a target year and month, and scrolls to day 1 of it. It
 * then calls notifyChange, which refreshes the labels and reports the year and a zero-based month
 * to the optional YearMonthChangeListener. An intercept listener blocks dates after the current
 * moment. The public methods either pass through to the CalendarView or turn dates and strings
 * into scrollToCalendar calls.
 */
package com.prirofen.asleep.view.widgets.monthview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ToastUtils
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.prirofen.asleep.R
import com.prirofen.comm.utils.DateUtils
import com.orhanobut.logger.Logger

import java.util.Date

class CustCalendarView : LinearLayout {
    private var contentView: View
    private lateinit var cons_cust_calendar: ConstraintLayout
    private lateinit var calendarViewNew: CalendarView
    private lateinit var yearTv: TextView
    private lateinit var monthTv: TextView
    private var yearMonthListener:YearMonthChangeListener?=null

    /**
     * The layout is inflated without a parent and added as the only child. initView looks views up
     * in that tree, so it must run after the inflation.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        contentView = LayoutInflater.from(context).inflate(R.layout.cust_calendar_view, null)
        this.addView(contentView)

        initView()
    }


    private fun initView() {
        cons_cust_calendar = contentView.findViewById(R.id.cons_cust_calendar)
        calendarViewNew = contentView.findViewById(R.id.calendarView)
        calendarViewNew.scrollToCurrent()
        //限制超出当前日期范围的点击事件
        calendarViewNew.setOnCalendarInterceptListener(object  : CalendarView.OnCalendarInterceptListener{
            override fun onCalendarIntercept(calendar: Calendar): Boolean {
                // DateUtils.getDate is given a zero-based month, hence month - 1. Any date whose
                // time is later than the current instant returns true and is blocked.
                val date = DateUtils.getDate(calendar.year, calendar.month - 1, calendar.day)
                val now = Date()
                return date.time > now.time
            }

            override fun onCalendarInterceptClick(calendar: Calendar?, isClick: Boolean) {
            }

        })
        monthTv = contentView.findViewById<TextView>(R.id.pop_month)

        yearTv = contentView.findViewById<TextView>(R.id.pop_year)
        notifyChange()
        contentView.findViewById<View>(R.id.year_pre).setOnClickListener { view ->
            val selectedCalendar = calendarViewNew.selectedCalendar
            // Keeps the month and lands on day 1 of that month one year back.
            val year = selectedCalendar.year - 1
            val month = selectedCalendar.month
            Logger.d("$year-$month-${selectedCalendar.day}")
            calendarViewNew.scrollToCalendar(year, month, 1)
            notifyChange()
        }

        contentView.findViewById<View>(R.id.year_next).setOnClickListener { view ->
            val selectedCalendar = calendarViewNew.selectedCalendar
            val year = selectedCalendar.year
            val month = selectedCalendar.month
            val day = selectedCalendar.day
            // Moving forward is refused while the selected year is already the current year.
            if (year == DateUtils.getCurYear()){
                ToastUtils.showShort(R.string.not_more_than_current_year)
                return@setOnClickListener
            }
            val nextYear = year + 1
            // DateUtils months are compared with month - 1, so they are zero-based. If the next
            // year is the current one and the selected month lies beyond the current month, the
            // jump would land in the future, so the user must first pick an earlier month.
            if (nextYear == DateUtils.getCurYear() && month-1 > DateUtils.getCurMonth()){
                ToastUtils.showShort(R.string.please_first_change_month)
                return@setOnClickListener
            }
            Logger.d("$nextYear-$month-$day")
            calendarViewNew.scrollToCalendar(nextYear, month, 1)
            notifyChange()
        }
        contentView.findViewById<View>(R.id.month_pre).setOnClickListener(View.OnClickListener {
            val selectedCalendar = calendarViewNew.getSelectedCalendar()
            var year = selectedCalendar.year
            var month = selectedCalendar.month
            // January wraps to December of the previous year.
            if (month > 1){
                month--
            } else {
                month = 12
                year--
            }
            calendarViewNew.scrollToCalendar(year, month, 1)
            notifyChange()
        })
        contentView.findViewById<View>(R.id.month_next).setOnClickListener(View.OnClickListener {
            val selectedCalendar: Calendar = calendarViewNew.getSelectedCalendar()
            var year = selectedCalendar.year
            var month = selectedCalendar.month
            // Blocks advancing past the current month by comparing the one-based month minus 1
            // with the zero-based current month.
            if (year == DateUtils.getCurYear() && month-1 == DateUtils.getCurMonth()){
                ToastUtils.showShort(R.string.not_more_than_current_month)
                return@OnClickListener
            }
            // December wraps to January of the next year.
            if (month < 12){
                month++
            } else {
                month = 1
                year++
            }
            calendarViewNew.scrollToCalendar(year, month, 1)
            notifyChange()
        })
        contentView.findViewById<View>(R.id.view)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Tapping this view only dismisses any snackbar shown through SnackbarUtils.
                    SnackbarUtils.dismiss()

                }

            })

    }

    private fun notifyChange() {
        val selectedCalendar = calendarViewNew.getSelectedCalendar()
        yearTv.setText(""+selectedCalendar.year.toString())
        monthTv.setText(selectedCalendar.month.toString() + "月")
        // The calendar month is one-based, so listeners receive a zero-based month: a selected
        // month of 3 arrives as 2.
        yearMonthListener?.change(selectedCalendar.year,selectedCalendar.month-1)
    }

    fun setDate(date: Date) {

        val year = DateUtils.getYear(date)
        var month = DateUtils.getMonth(date)
        val day = DateUtils.getCurDays(date)
        // getMonth is zero-based, so it is turned back into a one-based month before scrolling.
        month += 1
        calendarViewNew.scrollToCalendar(year, month, day)
        notifyChange()
    }



    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // After super measures the children, this view takes exactly the measured size of the
        // inner ConstraintLayout.
        val width = cons_cust_calendar.measuredWidth
        setMeasuredDimension(width, cons_cust_calendar.measuredHeight)
    }

    fun setYearMonthListener(yearMonthListener: YearMonthChangeListener){
        this.yearMonthListener = yearMonthListener
    }

    fun setOnCalendarSelectListener(listener: CalendarView.OnCalendarSelectListener){
        calendarViewNew.setOnCalendarSelectListener(listener)
    }

    val selectYear: Int get() {
        val calendar = calendarViewNew.selectedCalendar
        return calendar.year
    }
    val selectMonth: Int get() {
        val calendar = calendarViewNew.selectedCalendar
        return calendar.month
    }

    fun setSchemeDate(map: Map<String, Calendar>) {
        calendarViewNew.setSchemeDate(map)
    }

    fun setMonthView(clazz: Class<*>) {
        calendarViewNew.setMonthView(clazz)
    }

    companion object {
        /**
         * Builds a bare calendar entry holding only the date, scheme colour and scheme text, for
         * the map passed to setSchemeDate.
         */
        fun  getSchemeCalendar(year: Int, month: Int, day: Int, color: Int, text: String): com.haibin.calendarview.Calendar {
            val calendar = com.haibin.calendarview.Calendar()
            calendar.year = year
            calendar.month = month
            calendar.day = day
            calendar.schemeColor = color
            calendar.scheme = text
            return calendar
        }
    }

    fun scrollToPre() {
        calendarViewNew.scrollToPre()
    }

    fun scrollToNext() {
        calendarViewNew.scrollToNext()
    }

    fun scrollToCalendar(startDate: Date) {
        val year = DateUtils.getYear(startDate)
        var month = DateUtils.getMonth(startDate)
        val day = DateUtils.getCurDays(startDate)
        month += 1
        calendarViewNew.scrollToCalendar(year, month, day)
        // Sets the labels straight from the date instead of going through notifyChange, so the
        // YearMonthChangeListener is not called on this path.
        yearTv.setText(""+year.toString())
        monthTv.setText(month.toString() + "月")
    }

    fun scrollToCalendar(year:Int,month:Int,day:Int) {
        val calendar = java.util.Calendar.getInstance()
        // java.util.Calendar months are zero-based, so month - 1 is used. The time-of-day fields
        // keep the values from getInstance.
        calendar.set(year,month-1,day)
        val date = calendar.time
        scrollToCalendar(date)
    }
    fun scrollToCalendarMonth(year: Int,month: Int,addMonthValue:Int) {
        var year_final = year
        // Only results of 13 and 0 are wrapped, which covers steps of +1 and -1: month 12 plus 1
        // gives 13, which becomes month 1 of year + 1.
        var month_final = month + addMonthValue
        if (month_final == 13){
            year_final++
            month_final = 1
        }else if (month_final == 0){
            year_final--
            month_final=12
        }
        scrollToCalendar(year_final,month_final,1)
    }

    fun scrollToCalendar(year:Int,month:Int) {
        scrollToCalendar(year,month,1)
    }
    fun scrollToCalendar(startDateStr: String) {
        // Parses the string with DateUtils.getDateBySimpleFormat and then follows the Date path,
        // so the labels update but the listener is not told.
        val startDate = DateUtils.getDateBySimpleFormat(startDateStr)
        scrollToCalendar(startDate)
    }


    /**
     * Declared as a fun interface so callers can pass a lambda. Its month argument is zero-based,
     * as notifyChange sends it.
     */
    fun interface YearMonthChangeListener{
        fun change(year:Int,month:Int)
    }

}
