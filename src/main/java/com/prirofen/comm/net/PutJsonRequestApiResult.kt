/*
 * Sends an object as a JSON PUT body and parses the reply envelope of code, message and data into
 * a DataResult, with data read as T. Failures in the call or in parsing return
 * DataResult.toApiResult(e) instead of throwing.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend inline fun <reified T> putJsonRequestApiResult(data:Any?,url:String) : DataResult<T> {
    Logger.d(Thread.currentThread().name)
    val response = try {
        // Null data sends an empty body.
        val json =if (data != null) GsonUtils.toJson(data) else ""
        RetrofitClientInstance.commApiService
            .putJsonData(url,json.toRequestBody(null))
    } catch (e: Exception) {
        return DataResult.toApiResult(e)
    }

    return try {
        val jsonStr = response.string()

        val contentOrigJson = JSONObject(jsonStr)
        val code = contentOrigJson.getInt("code")
        val message = contentOrigJson.getString("message")
        val type = object : TypeToken<T>() {}.type
        val data = GsonUtils.fromJson<T>(
            contentOrigJson.getString("data"), type
        )
        val resultData = DataResult(code, message, data)
        // On the expired-token code the message is replaced with a request to log in again, shown
        // as a toast, and TokenExpireEvent is posted; the result is still returned.
        if (resultData.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            resultData.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(resultData.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        resultData
    } catch (e: Exception) {
        DataResult.toApiResult(e)
    }
}
