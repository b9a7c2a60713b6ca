/*
 * Draws each month-grid cell as a day number above its lunar text, choosing paints by the day's
 * state. Days for which onCalendarIntercept returns true use two greyed paints built in init.
 * Scheme days use the scheme paints, and all other days use the current-day, current-month or
 * other-month paints. onPreviewHook sizes mRadius for subclasses that draw shapes, and the
 * selected state draws nothing of its own.
 */
package com.prirofen.asleep.view.widgets.monthview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

import kotlin.math.min

abstract class CommMonthView(context: Context) : MonthView(context) {
    protected var mRadius = 0

    /**
     * These are copies of the current-month paints taken when the property is initialised, so
     * later changes to the originals do not reach them.
     */
    private val mPastCurrentDatePaint = Paint(mCurMonthTextPaint)
    private val mPastCurrentLunarPaint = Paint(mCurMonthLunarTextPaint)
    /**
     * 内容边距
     */
    protected var mPadding = 0

    protected var mH = 0

    protected var mW = 0


    init {
        val grey = Color.parseColor("#FFA5B0FF")
        mPastCurrentDatePaint.color = grey
        mPastCurrentLunarPaint.color = grey
        mPastCurrentDatePaint.textSize = mCurMonthTextPaint.textSize
        // Lunar text for intercepted days is fixed at 8dp instead of keeping the copied size.
        mPastCurrentLunarPaint.textSize = dipToPx(context, 8f).toFloat()
        mPadding = dipToPx(this.context, 4f)
        mH = dipToPx(this.context, 2f)
        mW = dipToPx(this.context, 8f)
    }

    override fun onPreviewHook() {
        // Integer division runs before the multiply: a 100 by 120 cell gives 100 / 5 = 20, then
        // 40.
        mRadius = min(mItemWidth, mItemHeight) / 5 * 2
    }

    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val cx = x + mItemWidth / 2
        // The day text sits a sixth of the cell height above y, and the lunar text a tenth below
        // it. For a 120px cell that is y - 20 and y + 12, each offset by mTextBaseLine.
        val top = y - mItemHeight / 6
        var text = calendar.day.toString() + ""
        // Today shows the character 今 in place of its number, whichever paint is chosen below.
        if (calendar.isCurrentDay){
            text = "今"
        }
        // Interception is checked before the scheme, so a blocked day that has a scheme is still
        // drawn grey.
        if (onCalendarIntercept(calendar)){
            canvas.drawText(
                text,
                cx.toFloat(),
                (mTextBaseLine + top).toFloat(),
                mPastCurrentDatePaint
            )
            val lunarString = calendar.lunar
            canvas.drawText(
                lunarString, cx.toFloat(), (
                        mTextBaseLine + y + mItemHeight / 10).toFloat(), mPastCurrentLunarPaint)
        }else if (hasScheme) {
            canvas.drawText(
                text,
                cx.toFloat(),
                (mTextBaseLine + top).toFloat(),
                mSchemeTextPaint
            )
            val lunarString = calendar.lunar
            canvas.drawText(
                lunarString, cx.toFloat(), (mTextBaseLine + y + mItemHeight / 10).toFloat(),
                mSchemeLunarTextPaint
            )
        } else {
            canvas.drawText(
                text,
                cx.toFloat(),
                (mTextBaseLine + top).toFloat(),
                if (calendar.isCurrentDay) mCurDayTextPaint else if (calendar.isCurrentMonth) mCurMonthTextPaint else mOtherMonthTextPaint
            )
            val lunarString = calendar.lunar
            canvas.drawText(
                lunarString,
                cx.toFloat(),
                (mTextBaseLine + y + mItemHeight / 10).toFloat(),
                if (calendar.isCurrentDay) mCurDayLunarTextPaint else mCurMonthLunarTextPaint
            )
        }
    }

    private fun dipToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5 +
        // 0.5, which becomes 5 rather than 4.
        return (dpValue * scale + 0.5f).toInt()
    }
    override fun onDrawSelected(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {
        return true
    }
}
