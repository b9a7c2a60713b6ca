/*
 * Event object carrying one favourite flag, set once by the constructor, under the fixed tag from
 * getTag.
 */
package com.prirofen.asleep.view.music.audio.event;

import com.prirofen.asleep.event.EventBean;

public class AudioFavouriteEvent extends EventBean {

    public boolean isFavourite;

    public AudioFavouriteEvent(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    @Override
    public String getTag() {
        return "AudioFavouriteEvent";
    }
}
