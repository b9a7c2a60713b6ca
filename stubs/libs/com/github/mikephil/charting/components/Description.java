// Small stand-in replacement for MPAndroidChart written for this project (not the library's code).
package com.github.mikephil.charting.components;

/** The chart's description. It carries no text here, so nothing is drawn for it. */
public class Description extends ComponentBase {
}
