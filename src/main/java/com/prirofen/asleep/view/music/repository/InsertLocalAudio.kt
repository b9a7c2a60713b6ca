/*
 * Writes an audio record into the local database off the main thread.
 */
package com.prirofen.asleep.view.music.repository

import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.db.DataBaseSingleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun insertLocalAudio(audio: AudioBean?) = withContext(Dispatchers.IO){
    if (audio == null) {
        // Null input skips the database and the call returns null.
        null
    } else {
        DataBaseSingleton.getDataBase().audioDao().insertAll(audio)
    }
}
