/*
 * Holds the AudioBean type that awakeMusicRequest passes to Gson for decoding.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.AudioBean

class AwakeMusicType : TypeToken<AudioBean>() {
}
