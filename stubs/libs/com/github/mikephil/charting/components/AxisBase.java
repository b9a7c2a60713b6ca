// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.Locale;

/**
 * Range, labels, grid and look of one axis. Sizes are in dp. The chart calls calculate with the
 * data bounds; a minimum or maximum that was set stays fixed, the other follows the data.
 */
public abstract class AxisBase extends ComponentBase {
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;
    protected boolean mCustomAxisMax;
    protected boolean mCustomAxisMin;
    /** The last maximum calculate chose, to tell when mAxisMaximum was written directly. */
    private float mCalculatedMax = 0f;
    /** Share of the data range added below and above it when the range follows the data. */
    protected float mSpacePercent = 0f;

    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;
    private float mXOffset = 5f;
    private float mYOffset = 5f;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private int mAxisLineColor = Color.GRAY;
    private float[] mGridDash;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private ValueFormatter mValueFormatter;
    private float[] mLabelValues = new float[0];
    private int mDecimals;

    private final ValueFormatter mDefaultFormatter = new ValueFormatter() {
        @Override
        public String getFormattedValue(float value) {
            return String.format(Locale.US, "%." + mDecimals + "f", value);
        }
    };

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    /** The minimum follows the data again. */
    public void resetAxisMinimum() {
        mCustomAxisMin = false;
    }

    /** Sets the range from the data bounds and works out the label values. */
    public void calculate(float dataMin, float dataMax) {
        // A value stored straight into mAxisMaximum fixes the maximum like setAxisMaximum does.
        if (!mCustomAxisMax && mAxisMaximum != mCalculatedMax) {
            mCustomAxisMax = true;
        }
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        if (dataMin == dataMax) {
            dataMin -= 1f;
            dataMax += 1f;
        }
        float space = (dataMax - dataMin) * mSpacePercent;
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin - space;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax + space;
        }
        if (mAxisMaximum <= mAxisMinimum) {
            if (mCustomAxisMax) {
                mAxisMinimum = mAxisMaximum - 1f;
            } else {
                mAxisMaximum = mAxisMinimum + 1f;
            }
        }
        if (!mCustomAxisMax) {
            mCalculatedMax = mAxisMaximum;
        }
        computeLabels();
    }

    private void computeLabels() {
        float min = mAxisMinimum;
        float range = mAxisMaximum - min;
        int count = Math.max(2, mLabelCount);
        double step;
        if (mForceLabels) {
            step = range / (count - 1);
            mLabelValues = new float[count];
            for (int i = 0; i < count; i++) {
                mLabelValues[i] = (float) (min + i * step);
            }
        } else {
            double raw = range / (count - 1);
            if (mGranularityEnabled && raw < mGranularity) {
                raw = mGranularity;
            }
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double norm = raw / magnitude;
            step = (norm > 5 ? 10 : norm > 2 ? 5 : norm > 1 ? 2 : 1) * magnitude;
            double first = Math.ceil(min / step - 1e-6) * step;
            int n = (int) Math.floor((mAxisMaximum - first) / step + 1e-6) + 1;
            mLabelValues = new float[Math.max(0, n)];
            for (int i = 0; i < mLabelValues.length; i++) {
                mLabelValues[i] = (float) (first + i * step);
            }
        }
        boolean whole = step <= 0 || Math.abs(step - Math.rint(step)) < 1e-4;
        mDecimals = whole ? 0 : Math.max(1, (int) Math.ceil(-Math.log10(step)));
    }

    public float[] getLabelValues() {
        return mLabelValues;
    }

    public String getFormattedLabel(int index) {
        return getValueFormatter().getFormattedValue(mLabelValues[index]);
    }

    /** count labels; when force is set, exactly count labels spread evenly from minimum to maximum. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public float getGranularity() {
        return mGranularity;
    }

    /** The smallest step between two labels (not applied when the label count is forced). */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public ValueFormatter getValueFormatter() {
        return mValueFormatter != null ? mValueFormatter : mDefaultFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public float getXOffset() {
        return mXOffset;
    }

    /** Horizontal shift of the labels (for a Y axis: their gap to the chart). */
    public void setXOffset(float offset) {
        mXOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    /** Grid lines become dashes of lineLength with gaps of spaceLength, starting at phase. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new float[]{lineLength, spaceLength, phase};
    }

    /** {dash, gap, phase} in dp, or null for solid grid lines. */
    public float[] getGridDash() {
        return mGridDash;
    }
}
