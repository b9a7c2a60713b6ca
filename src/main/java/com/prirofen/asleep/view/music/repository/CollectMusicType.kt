/*
 * Gives Gson the Any type, so collect replies decode into generic structures.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken

class CollectMusicType : TypeToken<Any>() {
}
