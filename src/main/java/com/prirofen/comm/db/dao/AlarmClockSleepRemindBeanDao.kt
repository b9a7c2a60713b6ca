/*
 * Room access to alarm_clock_sleep_remind, with a suspend form and a blocking form of the read-all
 * query and of the delete-all query.
 */
package com.prirofen.comm.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.prirofen.comm.bean.AlarmClockSleepRemindBean

@Dao
interface AlarmClockSleepRemindBeanDao
{
  @Insert
  suspend fun insert(remind:AlarmClockSleepRemindBean):Long

  @Query("select * from alarm_clock_sleep_remind")
  suspend fun query():List<AlarmClockSleepRemindBean>

  // The database builder does not allow main-thread queries, so this blocking form must run on a
  // worker thread or Room throws.
  @Query("select * from alarm_clock_sleep_remind")
  fun querySync():List<AlarmClockSleepRemindBean>

  @Delete
  suspend fun delete(remind:AlarmClockSleepRemindBean):Int
  @Update
  suspend fun update(remind:AlarmClockSleepRemindBean):Int

  @Query("delete  from alarm_clock_sleep_remind")
  suspend fun deleteAll():Int

  // Returns the number of rows removed, and blocks like querySync.
  @Query("delete  from alarm_clock_sleep_remind")
  fun deleteAllSync():Int


}
