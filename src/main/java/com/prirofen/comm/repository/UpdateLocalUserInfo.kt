/*
 * Writes a changed User to the local database through the userDao obtained from DataBaseSingleton.
 */
package com.prirofen.comm.repository

import com.prirofen.comm.bean.User
import com.prirofen.comm.db.DataBaseSingleton

suspend fun updateLocalUserInfo(user: User) {
    val userDao = DataBaseSingleton.getDataBase().userDao()
    userDao.updateUser(user)
}
