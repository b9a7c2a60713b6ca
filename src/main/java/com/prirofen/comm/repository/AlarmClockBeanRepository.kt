/*
 * Stores and reads alarm records through the database singleton's DAO, running each call on the IO
 * dispatcher so callers can suspend without blocking their thread. Saving clears the table before
 * inserting, so a save replaces earlier alarms rather than adding to them.
 */
package com.prirofen.comm.repository

import com.prirofen.comm.bean.AlarmClockBean
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.utils.DateUtils
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AlarmClockBeanRepository:BaseRepository(){
    /**
     * 存储闹钟信息
     */
    suspend fun saveWakeupInfo(alarmClockBean: AlarmClockBean) {
        return withContext(Dispatchers.IO){
            //数据库中只存储一个闹钟信息
            DataBaseSingleton.getDataBase().alarmClockBeanDao().deleteAll()
            DataBaseSingleton.getDataBase().alarmClockBeanDao().insert(alarmClockBean)
        }
    }

    /**
     * 获取所有的闹钟信息
     *
     */
    suspend fun getAllWakeupInfo(): List<AlarmClockBean> {
        return withContext(Dispatchers.IO){
            val dataBase = DataBaseSingleton.getDataBase()
            return@withContext dataBase.alarmClockBeanDao().query()
        }
    }

    /**
     * 返回最后一个未到期且需要唤醒的闹钟时间文本，没有则为空字符串
     */
    suspend fun getSleepWakeTimeStr():String{
        return withContext(Dispatchers.IO) {
            val dataBase = DataBaseSingleton.getDataBase()
            val alarmClockList = dataBase.alarmClockBeanDao().query()
            val now = Date()
            var wakeTimeStr = ""
            // Later matches overwrite earlier ones, so the result is the last qualifying row in
            // query order; future rows at 07:00 then 08:00 give "08:00唤醒", and an empty table
            // gives "".
            for (alarmClockBean in alarmClockList){
                val time = alarmClockBean.time
                // Both values are epoch milliseconds, so alarms at or before now are skipped.
                if(time > now.time){
                    if(alarmClockBean.wakeUp == 1){
                        wakeTimeStr = DateUtils.formatDate(Date(alarmClockBean.time),"HH:mm") + "唤醒"
                    }
                }
            }
            return@withContext wakeTimeStr
        }
    }

    /**
     * 清除唤醒的闹钟数据
     */
    suspend fun clearWwakeInfo(){
        withContext(Dispatchers.IO){
            DataBaseSingleton.getDataBase().alarmClockBeanDao().deleteAll()
        }
    }
}
