/*
 * Event object wrapping one AudioBean, passed to the constructor and exposed as a public field,
 * under getTag's fixed tag.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;
import com.prirofen.comm.bean.AudioBean;

public class AudioLoadEvent extends EventBean {

    public AudioBean mAudioBean;

    public AudioLoadEvent(AudioBean mAudioBean) {
        this.mAudioBean = mAudioBean;
    }

    @Override
    public String getTag() {
        return "AudioLoadEvent";
    }
}
