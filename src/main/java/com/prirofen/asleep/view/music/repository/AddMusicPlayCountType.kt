/*
 * Supplies Gson with the plain Any type for loosely typed reply data.
 */
package com.prirofen.asleep.view.music.repository

import com.google.gson.reflect.TypeToken

class AddMusicPlayCountType : TypeToken<Any>() {
}
