/*
 * Unchecked exception that only hands its message to RuntimeException and adds nothing else.
 */
package com.prirofen.asleep.view.music.audio.exception;

/**
 * <p>
 * 表示音频队列空的异常
 * </p>
 *
 */

public class AudioQueueEmptyException extends RuntimeException {

    public AudioQueueEmptyException(String msg){
        super(msg);
    }
}
