/*
 * Event object carrying an AudioController.PlayMode value under the fixed tag from getTag; the
 * constructor stores whatever mode is passed, null included.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;
import com.prirofen.asleep.view.music.audio.core.AudioController;

public class AudioPlayModeEvent extends EventBean {

    public AudioController.PlayMode mPlayMode;

    public AudioPlayModeEvent(AudioController.PlayMode mPlayMode) {
        this.mPlayMode = mPlayMode;
    }

    @Override
    public String getTag() {
        return "AudioPlayModeEvent";
    }
}
