// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.components;

/** The chart's legend. Every caller switches it off, so it is not drawn. */
public class Legend extends ComponentBase {
}
