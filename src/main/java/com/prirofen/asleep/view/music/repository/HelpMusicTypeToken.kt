/*
 * Gson type token used by helpMusicRequest to parse data as one AudioBean.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.AudioBean

class HelpMusicTypeToken : TypeToken<AudioBean>() {

}
