/*
 * Room access to the user table; every call suspends.
 */
package com.prirofen.comm.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.prirofen.comm.bean.User

@Dao
interface UserDao
{
  @Query("select * from user")
  suspend fun getAll(): List<User>

  @Query("delete from user")
  suspend fun deletaAll():Int

  @Insert
  suspend fun insertAll(vararg users:User):Array<Long>

  @Delete
  suspend fun delete(user:User):Int

  // Matches by primary key and returns no count, so an update that finds no row goes unnoticed.
  @Update
  suspend fun updateUser(user:User)
}
