/*
 * Sends a GET request with query parameters through the shared Retrofit service and decodes the
 * reply into a DataResult<T>. The body must be a JSON object with "code", "message" and "data",
 * and "data" is decoded by Gson into the reified type T. Exceptions from the request or from
 * parsing come back as DataResult.toApiResult(e) and are not thrown.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * get 请求
 * 范型T 返回数据类型
 * url 为接口地址
 * queryMaps 参数
 *
 */
suspend inline fun <reified T> getRequestApiResult(url: String, queryMaps: Map<String, String>): DataResult<T> {
    Logger.d(Thread.currentThread().name)
    val responseBody = try {
        val apiService = RetrofitClientInstance.commApiService
        apiService.submitGetData(url, queryMaps)
    } catch (e: Exception) {
        // Returning here leaves the whole function, so parsing runs only after a body has arrived.
        return DataResult.toApiResult(e)
    }
    return try {
        val response = responseBody.string()
        val jsonObject = JSONObject(response)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        // The anonymous subclass keeps the full generic type, so a T such as List<Item> still
        // decodes its elements.
        val type = object : TypeToken<T>() {
        }.type
        val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), type)
        val result = DataResult<T>(code, msg, data)
        // On the expired-token code the message is replaced, shown as a toast, and a
        // TokenExpireEvent is posted for subscribers to handle.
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
