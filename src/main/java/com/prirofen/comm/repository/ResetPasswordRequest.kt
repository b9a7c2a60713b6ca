/*
 * Posts form fields to a URL and turns the JSON reply's code, message and data into a DataResult.
 * On the expired-token code it also swaps in a fixed notice, shows it as a toast and posts a
 * TokenExpireEvent. Any exception becomes a result through DataResult.toApiResult.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun resetPasswordRequest(url: String, paramsMap: Map<String, String>): DataResult<Any> {
    Logger.d(Thread.currentThread().name)
    return try {
        // Network failures thrown by this suspend call skip the parsing and land in the outer
        // catch.
        val responseBody = RetrofitClientInstance.commApiService.submitFormUrlData(url, paramsMap)
        responseBody.let { responseBody ->
            try {
                // The body can be read only once. A missing code, message or data key makes
                // JSONObject throw, and the inner catch turns that into an error result.
                val result = responseBody.string()
                val jsonObject = JSONObject(result)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                val type = ResetPasswordResultType().type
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
