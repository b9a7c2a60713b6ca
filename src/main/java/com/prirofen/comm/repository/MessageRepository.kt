/*
 * Reads and writes Message rows through the DAO of the singleton database, with the two reads
 * suspended on the IO dispatcher.
 */
package com.prirofen.comm.repository

import com.prirofen.comm.bean.Message
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.DataResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object MessageRepository {
    suspend fun getAllMessages(): DataResult<List<Message>>{
        return withContext(Dispatchers.IO) {
            val messagesFromDB = DataBaseSingleton.getDataBase().messageDao().getAllMessage()
            DataResult(data = messagesFromDB)
        }
    }

    suspend fun getUnReadCount(): Int =
        withContext(Dispatchers.IO) { DataBaseSingleton.getDataBase().messageDao().getUnReadCount() }

    fun insertMessage(message : Message){
        // Fire-and-forget, so this returns before the row is written and any failure is not
        // reported to the caller.
        GlobalScope.launch {
            DataBaseSingleton.getDataBase().messageDao().insert(message)
        }
    }

    /**
     * Runs on the calling thread without switching dispatcher.
     */
    fun deleteMessage(message : Message) : Int = DataBaseSingleton.getDataBase().messageDao().delete(message)

}
