/*
 * Performs a GET with query parameters through the shared Retrofit service and reads the JSON
 * reply's "code", "message" and "data" into a DataResult<T>. Any failure is returned as
 * DataResult.toApiResult(e).
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend inline fun <reified T> getRequestInlined(url: String, queryMaps: Map<String, String>): DataResult<T> {
    Logger.d(Thread.currentThread().name)
    val responseBody = try {
        val apiService = RetrofitClientInstance.commApiService
        apiService.submitGetData(url, queryMaps)
    } catch (e: Exception) {
        // Request failures exit here, before the body is read.
        return DataResult.toApiResult(e)
    }
    return try {
        val response = responseBody.string()
        val jsonObject = JSONObject(response)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        val type = object : TypeToken<T>() {
        }.type
        // A missing "code", "message" or "data" key, or a non-numeric "code", makes JSONObject
        // throw, and the catch below turns that into an error result.
        val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), type)
        val result = DataResult<T>(code, msg, data)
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
