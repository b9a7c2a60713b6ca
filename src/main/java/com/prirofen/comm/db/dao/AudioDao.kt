/*
 * Blocking Room access to the audio table; none of these calls suspend, so run them off the main
 * thread.
 */
package com.prirofen.comm.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.prirofen.comm.bean.AudioBean

@Dao
interface AudioDao
{
  @Query("select * from audio")
  fun getAllMusic(): List<AudioBean>

  @Query("delete from audio")
  fun deletaAll():Int

  // Returns one row id per argument, in argument order.
  @Insert
  fun insertAll(vararg audio:AudioBean):Array<Long>

  @Delete
  fun delete(audio:AudioBean):Int

  @Update
  fun updateAudio(audio:AudioBean):Int
}
