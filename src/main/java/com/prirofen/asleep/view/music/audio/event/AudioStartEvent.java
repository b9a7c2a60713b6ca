/*
 * Event object with no data, identified only by the fixed tag getTag returns.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;

public class AudioStartEvent extends EventBean {

    @Override
    public String getTag() {
        return "AudioStartEvent";
    }
}
