package com.prirofen.asleep.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Base of the custom charts. Every constructor ends in init(), which subclasses override to read
 * their attributes and set up paints.
 */
public class BaseChart extends View {
    protected final String TAG = getClass().getSimpleName();

    public BaseChart(Context context) {
        this(context, null);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
    }

    protected float dip2px(float dpValue) {
        return dpValue * getResources().getDisplayMetrics().density;
    }

    /**
     * Text size in sp converted to px.
     */
    protected float size2sp(int size, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Size in dp converted to px.
     */
    protected float size2dp(int size, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Draws the chart with the data set so far.
     */
    public void start() {
        invalidate();
    }
}
