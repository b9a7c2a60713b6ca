/*
 * Sends a GET request with query parameters to the given URL and wraps the reply's code, message
 * and data in a DataResult, reading data as a String via SmsCodeTypeToken. An expired-token code
 * replaces the message, shows it and posts a TokenExpireEvent; any exception yields an error
 * DataResult.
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

suspend fun smsCodeGetRequest(url: String, queryMaps: Map<String, String>): DataResult<*> {
    Logger.d(Thread.currentThread().name)
    try {
        val response = RetrofitClientInstance.commApiService.submitGetData(url, queryMaps)
        val jsonObject = JSONObject(response.string())
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        // A missing data field makes getString throw, so the call returns the error result
        // instead.
        val dataItem = GsonUtils.fromJson<String>(jsonObject.getString("data"), SmsCodeTypeToken().type)
        val resultData = DataResult(code, msg, dataItem)
        if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
            //在其它手机登录提示
            resultData.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(resultData.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        return resultData
    } catch (e: Exception) {
        return DataResult.toApiResult<Any>(e)
    }
}
