/*
 * Captures List<AudioBean> so a JSON array can parse into typed audio beans.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.AudioBean

class CollectListType : TypeToken<List<AudioBean>>() {
}
