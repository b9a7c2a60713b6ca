/*
 * Gson type token that makes response data parse as one AudioBean.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.AudioBean

class HelpMusicByBrainFileTypeToken : TypeToken<AudioBean>() {

}
