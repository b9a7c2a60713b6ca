// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.components;

/** A vertical axis (the chart has a left and a right one). A range that follows the data gets 10% room. */
public class YAxis extends AxisBase {
    private boolean mDrawZeroLine;

    public YAxis() {
        mSpacePercent = 0.1f;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    /** Draws a line at y = 0 when 0 lies in the range. */
    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    /** @deprecated use setAxisMinimum(0f) or resetAxisMinimum(). */
    @Deprecated
    public void setStartAtZero(boolean startAtZero) {
        if (startAtZero) {
            setAxisMinimum(0f);
        } else {
            resetAxisMinimum();
        }
    }
}
