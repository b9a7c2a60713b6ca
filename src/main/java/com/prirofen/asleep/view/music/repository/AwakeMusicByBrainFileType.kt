/*
 * Captures AudioBean as a Gson Type so reply data parses into that bean.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.AudioBean

class AwakeMusicByBrainFileType : TypeToken<AudioBean>() {
}
