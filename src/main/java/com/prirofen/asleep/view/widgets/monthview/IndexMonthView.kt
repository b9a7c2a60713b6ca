/*
 * Month view for the calendar library. It draws a filled circle behind the selected day and a
 * small bar near the bottom of any day cell that has a scheme. onPreviewHook keeps the parent's
 * setup and then sets both scheme text paints to the c_6675FC color.
 */
package com.prirofen.asleep.view.widgets.monthview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import androidx.core.content.ContextCompat

import com.prirofen.asleep.R

class IndexMonthView(context: Context) : CommMonthView(context) {
    override fun onPreviewHook() {
        super.onPreviewHook()
        // The parent hook runs first, so these two color assignments win over whatever it set on
        // the same paints.
        mSchemeLunarTextPaint.color =
            ContextCompat.getColor(context, R.color.c_6675FC)
        mSchemeTextPaint.color =
            ContextCompat.getColor(context, R.color.c_6675FC)
    }

    override fun onDrawSelected(
        canvas: Canvas,
        calendar: com.haibin.calendarview.Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean
    ): Boolean {

        mSelectedPaint.style = Paint.Style.FILL

        // The circle is centered in the cell. For example, with x=0, mItemWidth=100 and
        // mItemHeight=80, the center is at (50, 40).
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(),
            (y + mItemHeight / 2).toFloat(), mRadius.toFloat(),
            mSelectedPaint
        )
        return true
    }


    override fun onDrawScheme(canvas: Canvas, calendar: com.haibin.calendarview.Calendar, x: Int, y: Int) {

        // The bar is mW wide and centered horizontally. It is mH tall, and its bottom edge sits
        // mH+mPadding above the cell bottom. For example, with mItemHeight=100, mH=4 and
        // mPadding=6, it spans y+86 to y+90.
        canvas.drawRect(
            (x + mItemWidth / 2 - mW / 2).toFloat(), (y + mItemHeight - mH * 2 - mPadding).toFloat(),
            (x + mItemWidth / 2 + mW / 2).toFloat(), (y + mItemHeight - mH - mPadding).toFloat(), mSchemePaint
        )
    }

}
