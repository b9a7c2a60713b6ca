/*
 * Gson type token that makes response data parse as CollectMusicNum.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.CollectMusicNum

class CollectMusicCountTypeToken : TypeToken<CollectMusicNum>() {

}
