// Small stand-in replacement for NewbieGuide (com.app.hubert.guide), written for this project; not the library's code.
package com.app.hubert.guide.listener;

import com.app.hubert.guide.core.Controller;

public interface OnGuideChangedListener {
    void onShowed(Controller controller);

    void onRemoved(Controller controller);
}
