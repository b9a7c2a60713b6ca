// Small stand-in replacement for NewbieGuide (com.app.hubert.guide), written for this project; not the library's code.
package com.app.hubert.guide.model;

import android.view.View;

/** A view whose area is cut out of the guide's dimmed background. */
public class HighLight {
    public enum Shape { CIRCLE, RECTANGLE, ROUND_RECTANGLE }

    private final View view;
    private final Shape shape;
    private final int round;

    HighLight(View view, Shape shape, int round) {
        this.view = view;
        this.shape = shape;
        this.round = round;
    }

    public View getView() { return view; }

    public Shape getShape() { return shape; }

    /** Corner radius in px for ROUND_RECTANGLE, or -1 for the default. */
    public int getRound() { return round; }
}
