/*
 * Wraps the server's user-equipment endpoints for Bluetooth devices, with one suspend function
 * each to delete, add and list devices, all returning a DataResult. Adding and listing send the
 * request and parse the reply's code, message and data fields on the IO dispatcher. On the
 * token-expiry code they replace the message, show it as a toast and post a TokenExpireEvent. Any
 * exception becomes a DataResult through DataResult.toApiResult instead of being thrown.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.BluetoothDeviceData
import com.prirofen.comm.bean.dto.BluetoothDeviceCreateDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Holds no state, so each call builds its own request and the functions may be called in any
 * order.
 */
object BluetoothDeviceRepository {


    /**
     * 删除蓝牙设备数据
     */
    suspend fun deleteDevice(id: String): DataResult<Any> {
        // The id is sent as the deviceName query parameter, and the result comes back from
        // RetrofitClientInstance.delete with no expiry check here.
        return RetrofitClientInstance.delete(
            url = "ASLEEP-ALPHA/user-equipments/delete?deviceName=${id}"
        )
    }


    /**
     * 添加蓝牙设备数据
     */
    suspend fun addDevice(bluetoothDeviceCreateDto: BluetoothDeviceCreateDto?): DataResult<BluetoothDeviceData> {
        val url = "ASLEEP-ALPHA/user-equipments"
        // Runs the blocking request and JSON parsing on the IO dispatcher, then resumes in the
        // caller's context with the result.
        val result: DataResult<BluetoothDeviceData> = withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                // 请求体为空时提交空字符串
                var json = ""
                if (bluetoothDeviceCreateDto != null) {
                    json = GsonUtils.toJson(bluetoothDeviceCreateDto)
                }
                val body = RetrofitClientInstance.commApiService.submitJsonData(url, json.toRequestBody())
                // The response is read once into a JSONObject, and a missing code, message or data
                // key makes org.json throw, which the catch below handles.
                val jsonObject = JSONObject(body.string())
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                // The anonymous TypeToken subclass keeps the target type for Gson at runtime.
                val type = object : TypeToken<BluetoothDeviceData>() {}.type
                val data = GsonUtils.fromJson<BluetoothDeviceData>(jsonObject.getString("data"), type)
                val dataResult = DataResult(code, message, data)
                // 2000：登录已失效
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                // Network, HTTP-body and parse failures all end here, so callers never see an
                // exception.
                DataResult.toApiResult(e)
            }
        }
        Logger.d(result.toString())
        return result
    }


    /**
     * 查询蓝牙设备数据
     */
    suspend fun queryDevices(): DataResult<List<BluetoothDeviceData>> {
        val url = "ASLEEP-ALPHA/user-equipments/get-user-equipment"
        val result: DataResult<List<BluetoothDeviceData>> = withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                // The GET request is sent with an empty query map.
                val body = RetrofitClientInstance.commApiService.submitGetData(url, mapOf())
                val jsonObject = JSONObject(body.string())
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                // Without the List type token, Gson would not know to build BluetoothDeviceData
                // elements.
                val type = object : TypeToken<List<BluetoothDeviceData>>() {}.type
                val data = GsonUtils.fromJson<List<BluetoothDeviceData>>(jsonObject.getString("data"), type)
                val dataResult = DataResult(code, message, data)
                // 2000：登录已失效
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    dataResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }
        Logger.d(result.toString())
        return result
    }
}
