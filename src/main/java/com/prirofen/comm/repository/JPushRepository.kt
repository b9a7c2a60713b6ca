/*
 * Sends this device's push registration details to a backend and asks the backend to delete them,
 * using the shared Retrofit service on the IO dispatcher. Both methods post a JSON body to a fixed
 * path and parse the reply's code, message and data fields into a DataResult. On the expired-token
 * code they also show a toast and post a TokenExpireEvent on the default EventBus. Any exception,
 * including a reply that lacks one of those fields, becomes a DataResult through
 * DataResult.toApiResult, so neither method throws it. The result is only logged and is not
 * returned.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.dto.JpushSetDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object JPushRepository {

    suspend fun postDeleteJpushInfo() {
        val apiPath = "ASLEEP-ALPHA/message-pushs/deleteJpushMessage"
        // withContext yields whichever value the try or the catch produces, so result is either
        // the parsed reply or an error result.
        val result: DataResult<Any> = withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                // no payload is sent, so the JSON body stays empty
                val json = ""
                val body: ResponseBody = RetrofitClientInstance.commApiService.submitJsonData(apiPath, json.toRequestBody())
                // string() reads the whole response body, and JSONObject throws if that text is
                // not a JSON object, which lands in the catch.
                val response = JSONObject(body.string())
                val code = response.getInt("code")
                val message = response.getString("message")
                val type = object : TypeToken<Any>() {}.type
                // getString throws if data is absent, and the value is parsed by Gson into an
                // untyped Any.
                val dataResult = DataResult<Any>(code, message, GsonUtils.fromJson<Any>(response.getString("data"), type))
                // 2000: the login token is no longer valid
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    // A fixed local message replaces the server's message before it is shown.
                    dataResult.message = "\u7528\u6237\u5728\u5176\u5b83\u624b\u673a\u5df2\u767b\u5f55\u6216\u957f\u65f6\u95f4\u672a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002"
                    ToastUtils.showShort(dataResult.message)
                    // Subscribers elsewhere are left to react to the expired session.
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }
        Logger.d(result.toString())
    }

    suspend fun uploadJpushInfo(pushTime : String, jpushRegistrationID : String) {
        val apiPath = "ASLEEP-ALPHA/message-pushs/jpushMessage"
        // Gson serializes this DTO as the request body.
        val set = JpushSetDto(pushTime, jpushRegistrationID)
        val result: DataResult<Any> = withContext(Dispatchers.IO) {
            Logger.d(Thread.currentThread().name)
            try {
                val json = GsonUtils.toJson(set)
                val body: ResponseBody = RetrofitClientInstance.commApiService.submitJsonData(apiPath, json.toRequestBody())
                val response = JSONObject(body.string())
                val code = response.getInt("code")
                val message = response.getString("message")
                val type = object : TypeToken<Any>() {}.type
                val dataResult = DataResult<Any>(code, message, GsonUtils.fromJson<Any>(response.getString("data"), type))
                // 2000: the login token is no longer valid
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    dataResult.message = "\u7528\u6237\u5728\u5176\u5b83\u624b\u673a\u5df2\u767b\u5f55\u6216\u957f\u65f6\u95f4\u672a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002"
                    ToastUtils.showShort(dataResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                dataResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }
        // Callers get no result, only this log line.
        Logger.d(result.toString())
    }

}
