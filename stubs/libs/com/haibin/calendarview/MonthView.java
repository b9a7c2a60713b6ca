// Small stand-in replacement for haibin CalendarView written for this project (not the library's code).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.List;

/**
 * Draws the 6 x 7 day grid of the month CalendarView shows, one cell at a time through the hooks
 * a subclass overrides, and reports taps on a cell to the CalendarView.
 */
public abstract class MonthView extends View {
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline, from a cell's top, that centres day text vertically in the cell. */
    protected float mTextBaseLine;
    protected final Paint mCurMonthTextPaint;
    protected final Paint mCurMonthLunarTextPaint;
    protected final Paint mOtherMonthTextPaint;
    protected final Paint mCurDayTextPaint;
    protected final Paint mCurDayLunarTextPaint;
    protected final Paint mSchemeTextPaint;
    protected final Paint mSchemeLunarTextPaint;
    /** Fill paint of a scheme mark; takes the day's scheme colour before onDrawScheme. */
    protected final Paint mSchemePaint;
    protected final Paint mSelectedPaint;

    CalendarView mParent;
    private float mDownX;
    private float mDownY;

    public MonthView(Context context) {
        super(context);
        mCurMonthTextPaint = textPaint(0xFF333333, 14);
        mCurMonthLunarTextPaint = textPaint(0xFF999999, 10);
        mOtherMonthTextPaint = textPaint(0xFFCCCCCC, 14);
        mCurDayTextPaint = textPaint(0xFF5468FF, 14);
        mCurDayLunarTextPaint = textPaint(0xFF5468FF, 10);
        mSchemeTextPaint = textPaint(0xFF333333, 14);
        mSchemeLunarTextPaint = textPaint(0xFF999999, 10);
        mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setColor(0x505468FF);
    }

    private Paint textPaint(int color, float sp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                getResources().getDisplayMetrics()));
        return paint;
    }

    /** Runs before each grid is drawn, once the cell size is known. */
    protected void onPreviewHook() {
    }

    /** Draws the selection mark; returning true lets the day's scheme be drawn too. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y,
                                       boolean hasScheme, boolean isSelected);

    /** Whether the CalendarView's intercept listener holds this day back from being picked. */
    protected boolean onCalendarIntercept(Calendar calendar) {
        return mParent != null && mParent.isIntercepted(calendar);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h / 6;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mParent == null) {
            return;
        }
        onPreviewHook();
        List<Calendar> days = mParent.getMonthDays();
        for (int i = 0; i < days.size(); i++) {
            Calendar day = days.get(i);
            int x = i % 7 * mItemWidth;
            int y = i / 7 * mItemHeight;
            Calendar scheme = mParent.findScheme(day);
            boolean hasScheme = scheme != null;
            day.setScheme(hasScheme ? scheme.getScheme() : null);
            day.setSchemeColor(hasScheme ? scheme.getSchemeColor() : 0);
            if (hasScheme) {
                mSchemePaint.setColor(scheme.getSchemeColor());
            }
            boolean selected = mParent.isSelected(day);
            boolean drawScheme = hasScheme;
            if (selected) {
                drawScheme = onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                onDrawScheme(canvas, day, x, y);
            }
            onDrawText(canvas, day, x, y, hasScheme, selected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mParent != null && mItemWidth > 0 && mItemHeight > 0
                        && Math.abs(event.getX() - mDownX) < slop && Math.abs(event.getY() - mDownY) < slop) {
                    int column = Math.max(0, Math.min(6, (int) (event.getX() / mItemWidth)));
                    int row = Math.max(0, Math.min(5, (int) (event.getY() / mItemHeight)));
                    performClick();
                    mParent.onDayClick(mParent.getMonthDays().get(row * 7 + column));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
