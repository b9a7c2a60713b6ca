/*
 * Custom view that draws a row of x-axis labels below a plot area. onLayout works out the area's
 * bounds from the padding plus multiples of basePadding (30 px). onDraw then places the labels set
 * through setLabelXStrs, or the digits 0 to 8 when none are set, every two sixteenths of the
 * area's width. The labels are right-aligned and drawn in the text paint set up by init.
 */
package com.prirofen.asleep.view.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LabView extends View {


    Paint xyPaint;
    private float basePadding = 30f;

    private float startY;
    private float startX;

    private float endX;
    private float endY;

    public LabView(Context context) {
        super(context);
        init();
    }

    public LabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        xyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        xyPaint.setColor(Color.parseColor("#FF8C98FE"));
        xyPaint.setTextSize(dip2px(8));
        xyPaint.setTextAlign(Paint.Align.RIGHT);
        xyPaint.setStrokeCap(Paint.Cap.ROUND);
        xyPaint.setDither(true);
        xyPaint.setStrokeWidth(dip2px(1));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            // Bounds are recomputed only when the layout changes; before the first layout they are
            // all 0.
            startX = getPaddingLeft() + basePadding * 3;
            endX = getMeasuredWidth() - getPaddingRight() - basePadding * 2;

            // The labels sit 60 px below startY, on a baseline at startY + basePadding * 2.
            startY = getMeasuredHeight() - getPaddingBottom() - basePadding * 3;
            endY = getPaddingTop() + basePadding * 4;
        }
    }

    private String[] labelXStrs;

    public void setLabelXStrs(String[] labelXStrs) {
        this.labelXStrs = labelXStrs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawX(canvas);
    }

    private void drawX(Canvas canvas) {
        float dx = getDx();
        if (labelXStrs == null || labelXStrs.length == 0) {
            for (int xIndex = 0; xIndex < 9; xIndex++) {
                // Digit i is drawn at startX + 2i·dx; for a 320 px area, dx is 20, so the digits
                // fall at 0, 40, …, 320 px and the ninth lands on endX.
                canvas.drawText(String.valueOf(xIndex), startX + (xIndex * 2) * dx, startY + basePadding * 2, xyPaint);
            }
        } else {
            for (int xIndex = 0; xIndex < labelXStrs.length; xIndex++) {
                // Labels past the ninth are placed beyond endX, since the spacing is fixed at 2·dx
                // whatever the array's length.
                canvas.drawText(labelXStrs[xIndex], startX + (xIndex * 2) * dx, startY + basePadding * 2, xyPaint);
            }
        }

    }

    private float getDx() {
        float width = this.endX - this.startX;
        // The area is split into 16 steps, and labels take every second step.
        return width / 16f;
    }


    protected int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Uses the system display density and rounds to the nearest pixel; for example, 8 dp at
        // density 2.75 gives 22.5, which truncates to 22.
        return (int) (dpValue * scale + 0.5f);
    }
}
