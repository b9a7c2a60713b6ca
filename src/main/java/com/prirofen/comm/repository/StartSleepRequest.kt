/*
 * Posts an object as JSON to a URL and decodes the reply's data into a SleepID wrapped in a
 * DataResult. The expired-token code triggers a replaced message, a toast and a TokenExpireEvent.
 * Any exception from the call or the parsing becomes a result through DataResult.toApiResult.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.bean.SleepID
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun startSleepRequest(data: Any?, url: String): DataResult<SleepID>  {
    Logger.d(Thread.currentThread().name)
    return try {
        var json = ""
        if (data != null) json = GsonUtils.toJson(data)
        val requestBody = json.toRequestBody(null)
        val responseBody = RetrofitClientInstance.commApiService.submitJsonData(url, requestBody)
        responseBody.let { responseBody ->
            try {
                val result = responseBody.string()
                val jsonObject = JSONObject(result)
                val code = jsonObject.getInt("code")
                val message = jsonObject.getString("message")
                // The subclass keeps SleepID as a runtime type, which the generic argument alone
                // would lose to erasure.
                val type = StartSleepResultType().type
                val data = GsonUtils.fromJson<SleepID>(jsonObject.getString("data"), type)
                val apiResult = DataResult(code, message, data)
                // The message is replaced before the toast, so the toast shows the fixed notice.
                // The result is still returned, so callers see the code.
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
