/*
 * Holds the app's one Room database. initDataBase builds it at a file under the private files dir,
 * and getDataBase hands back that same instance afterwards, so initDataBase must run first.
 */
package com.prirofen.comm.db

import androidx.room.Room

import com.prirofen.comm.BaseApplication
import com.orhanobut.logger.Logger

import java.io.File

class DataBaseSingleton
{
  companion object
  {
    private var dataBaseName="asleep.db"
    private var databaseDir="database"
    // Reading this before initDataBase has run throws UninitializedPropertyAccessException.
    private lateinit var appDatabase:AppDatabase

    // The file sits in the app's private files dir, which other apps cannot read and clearing the
    // cache leaves alone.
    private fun getDbPath():String
    {
      val parentFile = File(BaseApplication.baseApplication.filesDir.toString()+ File.separator + databaseDir)
      if (!parentFile.exists())
      {
        // mkdir creates only this last level; filesDir itself already exists.
        parentFile.mkdir()
      }
      val realDbPath=File(parentFile,dataBaseName).toString()
      Logger.d("数据库路径："+realDbPath)
      return realDbPath
    }

    fun getDataBase():AppDatabase
    {
      return  appDatabase
    }

    fun initDataBase()
    {
      appDatabase= Room
        .databaseBuilder(
          BaseApplication.baseApplication,
          AppDatabase::class.java,
          getDbPath()
        )
        .fallbackToDestructiveMigrationFrom(1)
        .build()
    }
  }
}
