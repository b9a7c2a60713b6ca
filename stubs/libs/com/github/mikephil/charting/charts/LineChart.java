// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/**
 * A view drawing its LineData against an x axis and a left and right y axis, with grid lines,
 * an optional grid background and border. Axis ranges are worked out in notifyDataSetChanged from
 * the data's bounds, so notify the data first. Without entries the no-data text is shown.
 */
public class LineChart extends View {
    private LineData mData;
    private String mNoDataText = "No data";
    /**
     * Description and legend are only held here and never drawn, while the library's chart draws
     * both on the canvas.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final LineChartRenderer mRenderer = new LineChartRenderer();
    // Touch gestures are not implemented; every caller turns touch off.
    private boolean mTouchEnabled = true;
    private boolean mPinchZoom;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDrawGridBackground;
    private int mGridBackgroundColor = Color.LTGRAY;
    private boolean mDrawBorders;
    private float mBorderWidth = 1f;
    private int mBorderColor = Color.BLACK;

    private final Paint mFillPaint = new Paint();
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mContent = new RectF();
    private final float mDensity;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mFillPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public LineChartRenderer getRenderer() {
        return mRenderer;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    /** Border width in dp. */
    public void setBorderWidth(float width) {
        mBorderWidth = width;
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        notifyDataSetChanged();
        invalidate();
    }

    public LineData getLineData() {
        return mData;
    }

    /** Works out the axis ranges and labels from the data's bounds. */
    public void notifyDataSetChanged() {
        if (mData == null) {
            return;
        }
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Data with no entries counts as no data in this stub and shows the no-data text; the
        // library shows that text only when the data object itself is null.
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(12 * mDensity);
            mTextPaint.setColor(Color.GRAY);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        computeContent();
        if (mDrawGridBackground) {
            mFillPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mFillPaint);
        }
        drawXGrid(canvas);
        drawYGrid(canvas, mAxisLeft);
        drawYGrid(canvas, mAxisRight);
        // Every line is scaled by the left axis range here, ignoring each data set's axis
        // dependency, which in the library can tie a set to the right axis.
        mRenderer.drawData(canvas, mData, mContent, mXAxis.mAxisMinimum, mXAxis.mAxisMaximum,
                mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum, mDensity);
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        if (mDrawBorders) {
            setLinePaint(mBorderColor, mBorderWidth, null);
            canvas.drawRect(mContent, mLinePaint);
        }
    }

    private void computeContent() {
        float pad = 5 * mDensity;
        float left = pad + yLabelSpace(mAxisLeft);
        float right = pad + yLabelSpace(mAxisRight);
        float top = pad;
        float bottom = pad;
        if (showsLabels(mXAxis)) {
            setTextPaint(mXAxis);
            float height = mTextPaint.getFontSpacing() + mXAxis.getYOffset() * mDensity;
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += height;
            } else {
                top += height;
            }
            float half = 0f;
            float[] values = mXAxis.getLabelValues();
            for (int i = 0; i < values.length; i++) {
                half = Math.max(half, mTextPaint.measureText(mXAxis.getFormattedLabel(i)) / 2f);
            }
            float shift = mXAxis.getXOffset() * mDensity;
            left = Math.max(left, half - shift);
            right = Math.max(right, half + shift);
        }
        mContent.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float yLabelSpace(YAxis axis) {
        if (!showsLabels(axis)) {
            return 0f;
        }
        setTextPaint(axis);
        float width = 0f;
        float[] values = axis.getLabelValues();
        for (int i = 0; i < values.length; i++) {
            width = Math.max(width, mTextPaint.measureText(axis.getFormattedLabel(i)));
        }
        return width + axis.getXOffset() * mDensity;
    }

    private boolean showsLabels(AxisBase axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private float xPixel(float x) {
        return mContent.left + (x - mXAxis.mAxisMinimum) / (mXAxis.mAxisMaximum - mXAxis.mAxisMinimum) * mContent.width();
    }

    private float yPixel(YAxis axis, float y) {
        return mContent.bottom - (y - axis.mAxisMinimum) / (axis.mAxisMaximum - axis.mAxisMinimum) * mContent.height();
    }

    private void drawXGrid(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawGridLinesEnabled()) {
            return;
        }
        setLinePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis.getGridDash());
        for (float value : mXAxis.getLabelValues()) {
            float x = xPixel(value);
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
        }
    }

    private void drawYGrid(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled()) {
            return;
        }
        if (axis.isDrawGridLinesEnabled()) {
            setLinePaint(axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDash());
            for (float value : axis.getLabelValues()) {
                float y = yPixel(axis, value);
                canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && axis.mAxisMinimum <= 0f && axis.mAxisMaximum >= 0f) {
            // The zero line takes the axis line color and a fixed 1 dp width in this stub, where
            // the library uses the zero-line color and width set on the axis.
            setLinePaint(axis.getAxisLineColor(), 1f, null);
            float y = yPixel(axis, 0f);
            canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        if (mXAxis.isDrawAxisLineEnabled()) {
            // Axis lines are always 1 dp wide in this stub; the library draws them with the width
            // set on the axis.
            setLinePaint(mXAxis.getAxisLineColor(), 1f, null);
            float y = bottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            setTextPaint(mXAxis);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float gap = mXAxis.getYOffset() * mDensity;
            float y = bottom ? mContent.bottom + gap - fm.ascent : mContent.top - gap - fm.descent;
            float[] values = mXAxis.getLabelValues();
            for (int i = 0; i < values.length; i++) {
                canvas.drawText(mXAxis.getFormattedLabel(i),
                        xPixel(values[i]) + mXAxis.getXOffset() * mDensity, y, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float edge = left ? mContent.left : mContent.right;
        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(axis.getAxisLineColor(), 1f, null);
            canvas.drawLine(edge, mContent.top, edge, mContent.bottom, mLinePaint);
        }
        if (axis.isDrawLabelsEnabled()) {
            setTextPaint(axis);
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float x = edge + (left ? -1 : 1) * axis.getXOffset() * mDensity;
            float[] values = axis.getLabelValues();
            for (int i = 0; i < values.length; i++) {
                float y = yPixel(axis, values[i]) - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(axis.getFormattedLabel(i), x, y, mTextPaint);
            }
        }
    }

    private void setTextPaint(AxisBase axis) {
        mTextPaint.setTextSize(axis.getTextSize() * mDensity);
        mTextPaint.setColor(axis.getTextColor());
    }

    private void setLinePaint(int color, float widthDp, float[] dash) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(widthDp * mDensity);
        mLinePaint.setPathEffect(dash == null ? null
                : new DashPathEffect(new float[]{dash[0] * mDensity, dash[1] * mDensity}, dash[2] * mDensity));
    }
}
