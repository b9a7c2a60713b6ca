/*
 * Event object carrying a file path as a public field under the fixed tag from getTag; the empty
 * constructor leaves it null.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;

public class AudioHelpSleepMusicEvent extends EventBean {

    public AudioHelpSleepMusicEvent() {
    }

    public AudioHelpSleepMusicEvent(String filePath) {
        this.filePath = filePath;
    }

    public String filePath;

    @Override
    public String getTag() {
        return "AudioHelpSleepMusicEvent";
    }
}
