/*
 * Replaces every stored user row with the given user by deleting all rows before inserting it.
 */
package com.prirofen.comm.repository

import com.prirofen.comm.bean.User
import com.prirofen.comm.db.DataBaseSingleton

/** 先清空本地用户表，再保存当前用户 */
suspend fun localSaveUserInfo(userInfoData: User) = run {
    DataBaseSingleton.getDataBase().userDao().deletaAll()
    DataBaseSingleton.getDataBase().userDao().insertAll(userInfoData)
}
