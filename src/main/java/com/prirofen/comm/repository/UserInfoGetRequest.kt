/*
 * Fetches user details with a GET request carrying query parameters and returns a DataResult whose
 * data is the reply's data object decoded into User via UserInfoTypeToken. Token expiry is handled
 * by replacing the message, showing a toast and posting a TokenExpireEvent.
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
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun userInfoGetRequest(url: String, queryMaps: Map<String, String>): DataResult<*> {
    Logger.d(Thread.currentThread().name)
    try {
        val response = RetrofitClientInstance.commApiService.submitGetData(url, queryMaps)
        val jsonObject = JSONObject(response.string())
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        // getString hands over the nested data object as JSON text, which Gson then maps onto
        // User.
        val dataItem = GsonUtils.fromJson<User>(jsonObject.getString("data"), UserInfoTypeToken().type)
        val resultData = DataResult(code, msg, dataItem)
        if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
            //在其它手机登录提示
            resultData.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(resultData.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        return resultData
    } catch (e: Exception) {
        // Parsing or network errors become an error result.
        return DataResult.toApiResult<Any>(e)
    }
}
