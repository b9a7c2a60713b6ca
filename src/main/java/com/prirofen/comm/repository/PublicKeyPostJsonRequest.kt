/*
 * Posts an object as JSON to the given URL and turns the reply's code, message and data into a
 * DataResult, decoding data via PublicKeyTypeToken. An expired-token code also shows a toast and
 * posts a TokenExpireEvent.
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

/**
 * 通过Post Json方式提交数据内容，
 * 把返回的code、message、data解析成DataResult，出错时返回DataResult.toApiResult(e)
 */
suspend fun publicKeyPostJsonRequest(data: Any?, url: String): DataResult<*> {
    Logger.d(Thread.currentThread().name)
    try {
        // A null payload sends an empty body, not the JSON text null.
        val jsonStr: String = if (data == null) "" else GsonUtils.toJson(data)
        val response = RetrofitClientInstance.commApiService.submitJsonData(url, jsonStr.toRequestBody(null))
        val jsonObject = JSONObject(response.string())
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        val dataItem = GsonUtils.fromJson<Any?>(jsonObject.getString("data"), PublicKeyTypeToken().type)
        val resultData = DataResult(code, msg, dataItem)
        // The expired-token code is kept in the result; only its message is replaced.
        if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
            //在其它手机登录提示
            resultData.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(resultData.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        return resultData
    } catch (e: Exception) {
        // Network failures and missing code or message fields end here as an error DataResult.
        return DataResult.toApiResult<Any>(e)
    }
}
