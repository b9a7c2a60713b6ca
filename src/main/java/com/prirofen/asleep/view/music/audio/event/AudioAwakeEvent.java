/*
 * Event object carrying an awake time as a String under the fixed tag from getTag; the empty
 * constructor leaves it null.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;

public class AudioAwakeEvent extends EventBean {

    public AudioAwakeEvent() {
    }

    public AudioAwakeEvent(String awakeTime) {
        this.awakeTime = awakeTime;
    }

    public String awakeTime;

    @Override
    public String getTag() {
        return "AudioAwakeEvent";
    }
}
