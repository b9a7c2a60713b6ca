/*
 * Gson type token for parsing JSON data as a list of AudioBean.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.AudioBean

class MusicListTypeToken : TypeToken<List<AudioBean>>() {

}
