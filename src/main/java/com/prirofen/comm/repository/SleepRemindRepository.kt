/*
 * Stores smart sleep reminder entries through a database DAO and fetches the number of bound
 * devices from a remote endpoint. Each suspend function moves its database or network work onto
 * Dispatchers.IO. The one synchronous delete runs on the caller's thread instead. Reminder reads
 * turn stored timestamps into a display string. The network call wraps the server's code, message
 * and data in a DataResult, and it turns exceptions into a DataResult as well.
 */
package com.prirofen.comm.repository

import com.google.gson.reflect.TypeToken
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.bean.AlarmClockSleepRemindBean
import com.prirofen.comm.bean.DeviceBindNum
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.prirofen.comm.utils.DateUtils
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.util.Date

object SleepRemindRepository {
    //保存智能睡眠提醒数据
    suspend fun saveSleepRemindInfo(alarmClockSleepRemindBean: AlarmClockSleepRemindBean) {
        // Clearing the table first means this insert replaces earlier saved reminders rather than
        // adding to them.
        withContext(Dispatchers.IO) {
            //插入之前先删除之前的所有数据
            DataBaseSingleton.getDataBase().alarmClockSleepRemaindBeanDao().deleteAllSync()
            DataBaseSingleton.getDataBase().alarmClockSleepRemaindBeanDao().insert(alarmClockSleepRemindBean)
        }
    }

    //查询智能睡眠数据
    suspend fun getAllSleepRemind(): List<AlarmClockSleepRemindBean> {
        return withContext(Dispatchers.IO) {
            DataBaseSingleton.getDataBase().alarmClockSleepRemaindBeanDao().query()
        }
    }

    //删除所有智能睡眠数据
    suspend fun deleteAllSleepRemind() {
        withContext(Dispatchers.IO) {
            DataBaseSingleton.getDataBase().alarmClockSleepRemaindBeanDao().deleteAll()
        }
    }

    //删除所有智能睡眠数据
    fun deleteAllSleepRemindSync() {
        // This runs on the caller's thread, unlike the suspend variants, so it suits callers that
        // cannot suspend.
        DataBaseSingleton.getDataBase().alarmClockSleepRemaindBeanDao().deleteAllSync()
    }

    //获取智能睡眠提醒
    suspend fun getSleepRemindTimeStr(): String {
        return withContext(Dispatchers.IO) {
            var sleepRemindTime = ""
            val remindList = DataBaseSingleton.getDataBase().alarmClockSleepRemaindBeanDao().query()
            val now = Date()
            // Every entry is checked, and a later match overwrites an earlier one. The result
            // therefore comes from the last enabled future entry in query order, and it stays
            // empty if none match. For example, a timestamp for tomorrow at 22:30 with sleepRemind
            // 1 gives "22:30提醒".
            for (alarmClockSleepRemindBean in remindList) {
                if (alarmClockSleepRemindBean.sleepRemindTime > now.time && alarmClockSleepRemindBean.sleepRemind == 1) {
                    sleepRemindTime =
                        DateUtils.formatDate(Date(alarmClockSleepRemindBean.sleepRemindTime), "HH:mm") + "提醒"
                }
            }
            sleepRemindTime
        }
    }

    //获取设备绑定数量
    suspend fun getDeviceBindCount(): DataResult<DeviceBindNum> {
        val result: DataResult<DeviceBindNum> = withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                // the request carries no data, so the JSON body is empty
                val json = ""
                val response: ResponseBody =
                    RetrofitClientInstance.commApiService
                        .submitJsonData(
                            "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/user-equipments/getEquipmentNum",
                            json.toRequestBody()
                        )
                val jsonObject = JSONObject(response.string())
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                val type = object : TypeToken<DeviceBindNum>() {}.type
                // The "data" field is read as a string and parsed by Gson into DeviceBindNum.
                // getString throws if a key is missing, and the catch below turns that into a
                // result.
                val data = GsonUtils.fromJson<DeviceBindNum>(jsonObject.getString("data"), type)
                val dataResult = DataResult(code, message, data)
                // 2000: the login token has expired
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    // On token expiry, the server message is replaced and shown as a toast, and a
                    // TokenExpireEvent is posted on the default EventBus.
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                // Any failure in the request or in JSON parsing becomes a DataResult through
                // toApiResult instead of propagating to the caller.
                DataResult.toApiResult(e)
            }
        }
        // This logs on the caller's context after the IO block returns.
        Logger.d(result.toString())
        return result
    }
}
