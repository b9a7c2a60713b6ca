/*
 * Event carrying a playback position and a track length; the overridden tag gives it a fixed name
 * that tells it apart from other EventBean events.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;

/**
 * Playback position and track length, both in milliseconds.
 */
public class AudioProgressEvent extends EventBean {

    public int progress;
    public int maxLength;

    public AudioProgressEvent(int progress, int maxLength) {
        this.progress = progress;
        this.maxLength = maxLength;
    }

    @Override
    public String getTag() {
        return "AudioProgressEvent";
    }
}
