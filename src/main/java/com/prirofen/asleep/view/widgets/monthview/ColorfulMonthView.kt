/*
 * Fills a circle behind each day that has a scheme and draws that day's text in white, using the
 * radius and text placement from CommMonthView.
 */
package com.prirofen.asleep.view.widgets.monthview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color

import com.haibin.calendarview.Calendar

class ColorfulMonthView(context: Context) : CommMonthView(context) {
    override fun onPreviewHook() {
        // super runs first so that mRadius is set from the current cell size before any circle is
        // drawn.
        super.onPreviewHook()
        mSchemeLunarTextPaint.color = Color.WHITE
        mSchemeTextPaint.color = Color.WHITE
    }

    override fun onDrawScheme(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int
    ) {
        canvas.drawCircle(
            (x + mItemWidth / 2).toFloat(),
            (y + mItemHeight / 2).toFloat(),
            mRadius.toFloat(),
            mSchemePaint
        )
    }
}
