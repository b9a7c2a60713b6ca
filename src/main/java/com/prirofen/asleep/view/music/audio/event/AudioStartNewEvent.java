/*
 * Event object wrapping the AudioBean to start, under the fixed tag from getTag; unlike the other
 * events here, the bean is private and read or replaced through its getter and setter.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;
import com.prirofen.comm.bean.AudioBean;

public class AudioStartNewEvent extends EventBean {

    public AudioStartNewEvent(AudioBean audioBean) {
        this.audioBean = audioBean;
    }

    private AudioBean audioBean;

    public void setAudioBean(AudioBean audioBean) {
        this.audioBean = audioBean;
    }

    public AudioBean getAudioBean() {
        return audioBean;
    }

    @Override
    public String getTag() {
        return "AudioStartNewEvent";
    }
}
