/*
 * Holds the current access token in an in-memory field backed by a database copy, which
 * saveTokenLocalStorage keeps to one row by deleting before inserting. getCacheToken serves the
 * field unless it is empty or equals Token.TOKEN_EXPIRE, and otherwise reloads it from the first
 * stored row. refreshToken sends the stored refresh token through RetrofitClientInstance and
 * either updates the row in place or marks the token expired and clears both copies. Database
 * calls run on Dispatchers.IO, except in deleteToken.
 */
package com.prirofen.comm.repository

import com.prirofen.comm.bean.Token
import com.prirofen.comm.bean.dto.RefreshTokenDto
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.RetrofitClientInstance
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TokenRepository : BaseRepository() {
    var token: String = ""

    private suspend fun saveTokenLocalStorage(tokenNew: Token) {
        token = tokenNew.token
        withContext(Dispatchers.IO) {
            Logger.d("数据库保存Token")
            DataBaseSingleton.getDataBase().tokenDao().deleteAll()
            DataBaseSingleton.getDataBase().tokenDao().insertAll(tokenNew)
        }
    }

    private suspend fun update(tokenNew: Token) {
        token = tokenNew.token
        withContext(Dispatchers.IO) {
            DataBaseSingleton.getDataBase().tokenDao().updateToken(tokenNew)
        }
    }

    private suspend fun getTokenLocalStorage(): String {
        return withContext(Dispatchers.IO) {
            val list = DataBaseSingleton.getDataBase().tokenDao().getAll()
            if (list.isNotEmpty()) {
                Logger.d("从数据库获取Token")
                // Refills the field so later getCacheToken calls skip the database.
                this@TokenRepository.token = list[0].token
                Logger.d("local db token loaded")
                return@withContext this@TokenRepository.token
            }
            return@withContext ""
        }
    }


    suspend fun getFullToken(): Token {
        return withContext(Dispatchers.IO) {
            val list = DataBaseSingleton.getDataBase().tokenDao().getAll()
            if (list.isNotEmpty()) {
                Logger.d("从数据库获取Token")
                return@withContext list[0]
            }
            // Nothing stored yields a default Token(), never null.
            return@withContext Token()
        }
    }

    suspend fun getCacheToken(): String {
        // Example: a field of "" or TOKEN_EXPIRE falls through to a database read, which returns
        // "" if the table is empty.
        return if (token.isNotEmpty() && token != Token.TOKEN_EXPIRE) token else getTokenLocalStorage()
    }

    suspend fun setCacheToken(token: Token) {
        this.token = token.token
        saveTokenLocalStorage(token)
    }

    fun deleteToken() {
        token = ""
        // Runs on the caller's thread; refreshToken launches it in GlobalScope so it runs outside
        // the refreshing coroutine.
        DataBaseSingleton.getDataBase().tokenDao().deleteAll()

    }

    //返回新token
    suspend fun refreshToken(oldToken: Token): Token {
        val refreshTokenDto = RefreshTokenDto(oldToken.refreshToken, "refresh_token")
        val result = RetrofitClientInstance.refreshToken(refreshTokenDto)
        if (result.isOk()) {
            val data = result.data
            if (data != null) {
                // The passed object is mutated and returned; update writes it through updateToken.
                oldToken.refreshToken = data.refreshToken
                oldToken.token = data.token
                update(oldToken)
            } else {
                // Both failure paths return the token carrying TOKEN_EXPIRE.
                oldToken.token = Token.TOKEN_EXPIRE
                token=""
                //token丢失 清空缓存
                GlobalScope.launch {
                    deleteToken()
                }
            }
        } else {
            oldToken.token = Token.TOKEN_EXPIRE
            //token丢失 清空缓存
            GlobalScope.launch {
                deleteToken()
            }
            token=""

        }
        return oldToken
    }

}
