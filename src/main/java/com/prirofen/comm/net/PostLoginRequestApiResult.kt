/*
 * Posts the receiver map as URL-encoded form fields to subUrl and parses the reply envelope into a
 * DataResult. Data is decoded with PostLoginRequestTokenType, so a successful payload becomes a
 * Token. An expired-token code replaces the message, shows a toast and posts TokenExpireEvent
 * before returning.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/***
 * Description: 封装PostLoginRequest请求返回结果
 *
 */
suspend fun Map<String, String>.postLoginRequestApiResult(subUrl: String): DataResult<*> {
    val threadInfo = Thread.currentThread()
    Logger.d(threadInfo.name)
    try {
        val resp =
            RetrofitClientInstance.commApiService.submitFormUrlData(subUrl, this@postLoginRequestApiResult)
        // Any network or parse exception, including a missing key, ends in the catch below.
        val jsonObject = JSONObject(resp.string())
        val result = DataResult(
            code = jsonObject.getInt("code"),
            message = jsonObject.getString("message"),
            data = GsonUtils.fromJson<Any?>(
                jsonObject.getString("data"),
                PostLoginRequestTokenType().type
            )
        )
        // 判断是否因为在其他手机已登录，返回不同的错误信息提示
        if (result.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(result.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        return result
    } catch (e: Exception) {
        return DataResult.toApiResult<Any>(e)
    }
}
