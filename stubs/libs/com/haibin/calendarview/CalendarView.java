// Small stand-in replacement for haibin CalendarView written for this project (not the library's code).
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A month calendar: a weekday bar (Sunday first) over a 6 x 7 grid of the shown month drawn by the
 * MonthView given to setMonthView. One day is selected; the shown month is the selected day's.
 * Taps select a day unless the intercept listener holds it back.
 */
public class CalendarView extends ViewGroup {

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        /** isClick is true for a tap, false for a selection made in code (the scroll methods). */
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarInterceptListener {
        /** Returning true keeps the day from being selected. */
        boolean onCalendarIntercept(Calendar calendar);

        /** A held-back day was tapped. */
        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private final List<Calendar> mDays = new ArrayList<>();
    private int mShowYear;
    private int mShowMonth;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<>();
    private MonthView mMonthView;
    private OnCalendarSelectListener mSelectListener;
    private OnCalendarInterceptListener mInterceptListener;
    private final Paint mWeekPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mWeekBarHeight;
    private final int mItemHeight;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mWeekBarHeight = dp(36);
        mItemHeight = dp(50);
        mWeekPaint.setColor(0xFF999999);
        mWeekPaint.setTextAlign(Paint.Align.CENTER);
        mWeekPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        java.util.Calendar now = java.util.Calendar.getInstance();
        select(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Draws the grid with a new instance of monthViewClass, built through its (Context) constructor. */
    public void setMonthView(Class<?> monthViewClass) {
        MonthView view;
        try {
            view = (MonthView) monthViewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(monthViewClass + " needs a public (Context) constructor", e);
        }
        if (mMonthView != null) {
            removeView(mMonthView);
        }
        view.mParent = this;
        mMonthView = view;
        addView(view);
    }

    /** Marks the days whose Calendar.toString() is a key of schemes, replacing earlier marks. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = schemes != null ? schemes : new HashMap<>();
        refresh();
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mInterceptListener = listener;
    }

    /** Selects today and shows its month. */
    public void scrollToCurrent() {
        java.util.Calendar now = java.util.Calendar.getInstance();
        scrollToCalendar(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
                now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /** Selects the day (month 1-based; values past the end roll over) and shows its month. */
    public void scrollToCalendar(int year, int month, int day) {
        select(year, month, day);
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, false);
        }
    }

    /** Shows the previous month with its first day selected. */
    public void scrollToPre() {
        scrollToCalendar(mShowYear, mShowMonth - 1, 1);
    }

    /** Shows the next month with its first day selected. */
    public void scrollToNext() {
        scrollToCalendar(mShowYear, mShowMonth + 1, 1);
    }

    List<Calendar> getMonthDays() {
        return mDays;
    }

    Calendar findScheme(Calendar day) {
        return mSchemes.get(day.toString());
    }

    boolean isSelected(Calendar day) {
        return day.getYear() == mSelected.getYear() && day.getMonth() == mSelected.getMonth()
                && day.getDay() == mSelected.getDay();
    }

    boolean isIntercepted(Calendar day) {
        return mInterceptListener != null && mInterceptListener.onCalendarIntercept(day);
    }

    void onDayClick(Calendar day) {
        if (isIntercepted(day)) {
            mInterceptListener.onCalendarInterceptClick(day, true);
            return;
        }
        select(day.getYear(), day.getMonth(), day.getDay());
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, true);
        }
    }

    private void select(int year, int month, int day) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        mSelected = new Calendar();
        mSelected.setYear(c.get(java.util.Calendar.YEAR));
        mSelected.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        mSelected.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        mSelected.currentMonth = true;
        if (mSelected.getYear() != mShowYear || mSelected.getMonth() != mShowMonth) {
            mShowYear = mSelected.getYear();
            mShowMonth = mSelected.getMonth();
            buildDays();
        }
        refresh();
    }

    /** The 42 days from the Sunday on or before the 1st of the shown month. */
    private void buildDays() {
        mDays.clear();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(mShowYear, mShowMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - c.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.currentMonth = day.getYear() == mShowYear && day.getMonth() == mShowMonth;
            mDays.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void refresh() {
        if (mMonthView != null) {
            mMonthView.invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 7 * mItemHeight : MeasureSpec.getSize(widthMeasureSpec);
        int height = resolveSize(mWeekBarHeight + 6 * mItemHeight, heightMeasureSpec);
        if (mMonthView != null) {
            mMonthView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - mWeekBarHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mMonthView != null) {
            mMonthView.layout(0, mWeekBarHeight, r - l, b - t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / 7f;
        Paint.FontMetrics fm = mWeekPaint.getFontMetrics();
        float baseLine = mWeekBarHeight / 2f - (fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK_NAMES[i], cell * i + cell / 2f, baseLine, mWeekPaint);
        }
    }
}
