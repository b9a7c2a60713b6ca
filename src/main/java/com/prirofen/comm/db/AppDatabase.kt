package com.prirofen.comm.db

import androidx.room.Database
import androidx.room.RoomDatabase

import com.prirofen.comm.bean.AlarmClockBean
import com.prirofen.comm.bean.AlarmClockSleepRemindBean
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.bean.Message
import com.prirofen.comm.bean.Token
import com.prirofen.comm.bean.User
import com.prirofen.comm.db.dao.AlarmClockBeanDao
import com.prirofen.comm.db.dao.AlarmClockSleepRemindBeanDao
import com.prirofen.comm.db.dao.AudioDao
import com.prirofen.comm.db.dao.MessageDao
import com.prirofen.comm.db.dao.TokenDao
import com.prirofen.comm.db.dao.UserDao

/**
 * Room checks this schema against the file on disk. After any entity change, raise the version.
 * The builder registers no migrations: a version 1 file is dropped and made anew when it opens, and
 * an upgrade from any other older version fails.
 */
@Database(
  entities = [
    Token::class
    ,AudioBean::class
    ,User::class
    ,Message::class
    ,AlarmClockBean::class
    ,AlarmClockSleepRemindBean::class
  ], version = 2
)
abstract class AppDatabase : RoomDatabase()
{
  abstract  fun tokenDao():TokenDao

  abstract  fun audioDao():AudioDao

  abstract  fun userDao():UserDao

  abstract  fun messageDao():MessageDao

  abstract  fun alarmClockBeanDao(): AlarmClockBeanDao

  abstract  fun alarmClockSleepRemaindBeanDao():AlarmClockSleepRemindBeanDao
}
