/*
 * Sends an object as JSON through putJsonData and decodes the reply's data into a User wrapped in
 * a DataResult. It answers the expired-token code with a fixed notice, a toast and a
 * TokenExpireEvent.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun updateUserInfoRequest(data: Any?, url: String): DataResult<User>  {
    Logger.d(Thread.currentThread().name)
    return try {
        var json = ""
        // Null data yields an empty body; otherwise Gson serializes whatever object is passed.
        if (data != null) json = GsonUtils.toJson(data)
        val requestBody = json.toRequestBody(null)
        val responseBody = RetrofitClientInstance.commApiService.putJsonData(url, requestBody)
        responseBody.let { responseBody ->
            try {
                // Reading the string consumes the body, so it is read once and all later parsing
                // works from this copy.
                val result = responseBody.string()
                val jsonObject = JSONObject(result)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                val type = UpdateUserInfoResultType().type
                // An absent data key makes getString throw, and the inner catch then returns the
                // error result.
                val data = GsonUtils.fromJson<User>(jsonObject.getString("data"), type)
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
