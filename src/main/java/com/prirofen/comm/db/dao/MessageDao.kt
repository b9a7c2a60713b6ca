/*
 * Blocking Room access to the message table.
 */
package com.prirofen.comm.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

import com.prirofen.comm.bean.Message

@Dao
interface MessageDao
{
  @Query("select * from message")
  fun getAllMessage(): List<Message>

  // Counts the rows whose isUnRead column holds 1, giving zero when none match.
  @Query("select count(*) from message where isUnRead=1")
  fun getUnReadCount():Int

  @Insert
  fun insert(message:Message)

  @Delete
  fun delete(message:Message):Int
}
