/*
 * Posts an optional JSON payload to the given URL and returns a DataResult whose data Gson parses
 * as one AudioBean through HelpMusicTypeToken. The expired-token code also raises a toast and a
 * TokenExpireEvent.
 */
package com.prirofen.asleep.view.music.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun helpMusicRequest(data: Any?,url:String):DataResult<Any?>{
    Logger.d(Thread.currentThread().name)
    return try {
        val bodyData = if (data == null) "" else GsonUtils.toJson(data)
        // The body has no media type of its own, because toRequestBody is called without one.
        val result = RetrofitClientInstance.commApiService.submitJsonData(url,
            bodyData.toRequestBody())
        val resultString = result.string()
        val jsonObject = JSONObject(resultString)
        val code=jsonObject.getInt("code")
        val message=jsonObject.getString("message")

        val typeToken: TypeToken<*> = HelpMusicTypeToken()
        val gsonData = GsonUtils.fromJson<Any>(jsonObject.getString("data"), typeToken.type)
        val fromResult = DataResult<Any?>(code,message,gsonData)
        if(code==ErrorCode.CODE_EXPIRE_TOKEN){
            fromResult.message="用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(fromResult.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        fromResult
    } catch (e: Exception) {
        // Network errors and missing JSON keys all end here and are converted by toApiResult
        // instead of being thrown.
        DataResult.toApiResult(e)
    }
}
