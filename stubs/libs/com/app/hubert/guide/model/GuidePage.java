// Small stand-in replacement for NewbieGuide (com.app.hubert.guide), written for this project; not the library's code.
package com.app.hubert.guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** One guide page: the highlighted views and the layout shown over the dimmed background. */
public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    private int layoutResId;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape) {
        return addHighLight(view, shape, -1);
    }

    public GuidePage addHighLight(View view, HighLight.Shape shape, int round) {
        if (view != null) highLights.add(new HighLight(view, shape, round));
        return this;
    }

    public GuidePage setLayoutRes(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    public List<HighLight> getHighLights() { return highLights; }

    public int getLayoutResId() { return layoutResId; }
}
