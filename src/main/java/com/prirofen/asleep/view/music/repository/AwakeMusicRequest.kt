/*
 * Sends an object as JSON to the given url and decodes the reply's data field into an AudioBean
 * inside a DataResult, next to the server's code and message. Network or parse failures are caught
 * and returned as DataResult.toApiResult(e).
 */
package com.prirofen.asleep.view.music.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun awakeMusicRequest(data:Any?,url: String): DataResult<Any?> {
    // Logs the calling thread's name, which shows where the suspend call actually ran.
    Logger.d(Thread.currentThread().name)
    val response: ResponseBody
    var strJson: String
    try {

        strJson = if (data == null) "" else GsonUtils.toJson(data)
        response = RetrofitClientInstance.commApiService
            .submitJsonData(url, strJson.toRequestBody(null))
    }catch (e:Exception){
        return DataResult.toApiResult(e)
    }

    try {
        val resultString = response.string()
        val jsonObject = JSONObject(resultString)

        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")

        val type = AwakeMusicType().type
        val data = GsonUtils.fromJson<Any>(jsonObject.getString("data"),type)

        val dataResult = DataResult<Any?>(code, message, data)
        // On the expired-token code the parsed result is still returned, but with a fixed message
        // asking the user to log in again. That message is also shown as a toast, and a
        // TokenExpireEvent is posted on the default EventBus.
        if (code==ErrorCode.CODE_EXPIRE_TOKEN){
            dataResult.message="用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(dataResult.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }

        return dataResult
    } catch (e: Exception) {
        return DataResult.toApiResult(e)
    }

}
