/*
 * Sends an object as a JSON body to a URL and turns the JSON reply into a DataResult. When the
 * reply carries the expired-token code, it shows a toast and posts a TokenExpireEvent. Failures
 * become results through DataResult.toApiResult.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun sendDPDataRequest(data: Any?, url: String): DataResult<Any> {
    Logger.d(Thread.currentThread().name)
    return try {
        var json = ""
        // Null data is sent as an empty body of zero bytes, not as the text null.
        if (data != null) json = GsonUtils.toJson(data)
        // A null media type leaves the body without a content type of its own.
        val requestBody = json.toRequestBody(null)
        val responseBody = RetrofitClientInstance.commApiService.submitJsonData(url, requestBody)
        responseBody.let { responseBody ->
            try {
                val result = responseBody.string()
                val jsonObject = JSONObject(result)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                val type = SendDPDataResultType().type
                // With an Any type token, Gson returns maps, lists, strings or Double values
                // rather than a typed bean.
                val data = GsonUtils.fromJson<Any>(jsonObject.getString("data"), type)
                val apiResult = DataResult(code, message, data)
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    apiResult.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(apiResult.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
                apiResult
            } catch (e: Exception) {
                DataResult.toApiResult(e)
            }
        }
    } catch (e: Exception) {
        DataResult.toApiResult(e)
    }
}
