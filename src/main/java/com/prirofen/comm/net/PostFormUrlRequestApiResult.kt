/*
 * Posts form-urlencoded parameters through the shared Retrofit service and decodes the reply into
 * a DataResult<T>. The reply must be a JSON object whose "code" is an int and whose "message" and
 * "data" are present, and "data" is decoded by Gson into T. Exceptions from the request or from
 * parsing both come back as DataResult.toApiResult(e).
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 提交 form-urlencoded
 * url 接口地址
 * paramsMap 参数
 */
suspend inline fun <reified T> postFormUrlRequestApiResult(url: String, paramsMap: Map<String, String>): DataResult<T> {
    Logger.d(Thread.currentThread().name)
    val responseBody = try {
        val apiService = RetrofitClientInstance.commApiService
        apiService.submitFormUrlData(url, paramsMap)
    } catch (e: Exception) {
        // The early return skips parsing when no body was received.
        return DataResult.toApiResult(e)
    }
    return try {
        val response = responseBody.string()
        val jsonObject = JSONObject(response)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        val type = object : TypeToken<T>() {
        }.type
        val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), type)
        val result = DataResult<T>(code, msg, data)
        // The expired-token code swaps in a fixed re-login message, toasts it and posts
        // TokenExpireEvent.
        if (result.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(result.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        result
    } catch (e: Exception) {
        DataResult.toApiResult(e)
    }
}
