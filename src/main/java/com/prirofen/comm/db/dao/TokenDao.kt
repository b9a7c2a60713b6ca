/*
 * Room access to the token table: getAll, insertAll and delete suspend, while getAllSync,
 * deleteAll and updateToken block the calling thread.
 */
package com.prirofen.comm.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.prirofen.comm.bean.Token

@Dao
interface TokenDao
{
  @Query("select * from token")
  suspend fun getAll(): List<Token>

  @Query("select * from token")
  fun getAllSync(): List<Token>

  @Insert
  suspend fun insertAll(vararg token:Token):Array<Long>

  // Returns nothing, so callers cannot tell how many rows went.
  @Query("delete from token")
  fun deleteAll()

  @Delete
  suspend fun delete(token:Token):Int

  @Update
  fun updateToken(token:Token):Int
}
