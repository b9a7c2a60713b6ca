/*
 * Serializes the receiver to JSON with Gson, posts it to subUrl through the shared Retrofit
 * service, and unwraps the code/message/data reply into a DataResult<T>. Because the function is
 * inline with a reified T, the anonymous TypeToken keeps the caller's concrete type, so data
 * decodes to T instead of a raw map.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/***
 * Description: 封装PostJsonRequest请求返回结果
 *
 */
suspend inline fun <reified T> Any?.postJsonRequestApiResult(subUrl: String): DataResult<T> {
    val threadInfo = Thread.currentThread()
    Logger.d(threadInfo.name)
    try {
        // A null receiver sends an empty body, not the text null.
        val requestData =
            if (this != null) {
                GsonUtils.toJson(this)
            } else ""
        val resp = RetrofitClientInstance.commApiService.submitJsonData(
            subUrl,
            requestData.toRequestBody(null)
        )
        // A missing code, message or data key throws JSONException, which the catch turns into a
        // failed result.
        val jsonObject = JSONObject(resp.string())
        val result = DataResult(
            code = jsonObject.getInt("code"),
            message = jsonObject.getString("message"),
            data = GsonUtils.fromJson<T>(
                jsonObject.getString("data"),
                object : TypeToken<T>() {}.type
            )
        )
        // 判断是否因为在其他手机已登录，返回不同的错误信息提示
        if (result.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            // The result is still returned after the toast and event, so callers see this replaced
            // message.
            result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(result.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        return result
    } catch (e: Exception) {
        return DataResult.toApiResult(e)
    }
}
