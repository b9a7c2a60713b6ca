// Small stand-in replacement for NewbieGuide (com.app.hubert.guide), written for this project; not the library's code.
package com.app.hubert.guide;

import android.app.Activity;

import com.app.hubert.guide.core.Builder;

public class NewbieGuide {
    public static Builder with(Activity activity) {
        return new Builder(activity);
    }
}
