/*
 * Sends an optional JSON payload to the given URL and wraps the reply in a DataResult, with data
 * parsed as CollectMusicNum through CollectMusicCountTypeToken. A failure at any step becomes a
 * DataResult built by toApiResult.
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

suspend fun collectMusicCountRequest(data: Any?,url:String):DataResult<Any?>{
    Logger.d(Thread.currentThread().name)
    return try {
        val bodyData = if (data == null) "" else GsonUtils.toJson(data)
        val result = RetrofitClientInstance.commApiService.submitJsonData(url,
            bodyData.toRequestBody())
        val resultString = result.string()
        val jsonObject = JSONObject(resultString)
        val code=jsonObject.getInt("code")
        val message=jsonObject.getString("message")

        val typeToken: TypeToken<*> = CollectMusicCountTypeToken()
        // The data field is read as a string and then parsed again by Gson into the token's type.
        val gsonData = GsonUtils.fromJson<Any>(jsonObject.getString("data"), typeToken.type)
        val fromResult = DataResult<Any?>(code,message,gsonData)
        // On the expired-token code, the server message is replaced by a fixed re-login text,
        // shown as a toast, and TokenExpireEvent is posted. The parsed result is still returned.
        if(code==ErrorCode.CODE_EXPIRE_TOKEN){
            fromResult.message="用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(fromResult.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        fromResult
    } catch (e: Exception) {
        DataResult.toApiResult(e)
    }
}
