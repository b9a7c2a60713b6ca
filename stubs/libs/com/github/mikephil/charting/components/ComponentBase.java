// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.components;

/** A part of the chart that can be switched off. */
public abstract class ComponentBase {
    protected boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
