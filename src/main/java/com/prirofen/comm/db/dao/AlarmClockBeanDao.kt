/*
 * Room access to the alarm_clock table; every call suspends, so callers need a coroutine.
 */
package com.prirofen.comm.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.prirofen.comm.bean.AlarmClockBean

@Dao
interface AlarmClockBeanDao
{
  // Returns the new row id.
  @Insert
  suspend fun insert(alarm: AlarmClockBean):Long

  @Query("select * from alarm_clock")
  suspend fun query():List<AlarmClockBean>

  // Matches by primary key and returns how many rows were removed.
  @Delete
  suspend fun delete(alarm: AlarmClockBean):Int

  @Update
  suspend fun update(alarm:AlarmClockBean):Int
  @Query("delete  from alarm_clock")
  suspend fun  deleteAll():Int
}
