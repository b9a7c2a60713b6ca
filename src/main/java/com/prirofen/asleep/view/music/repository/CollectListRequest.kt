/*
 * Posts a JSON payload to a caller-given URL through the shared API service and wraps the reply in
 * a DataResult whose data is parsed with the CollectListType token. When the reply carries the
 * expired-token code, it also shows a toast and broadcasts TokenExpireEvent.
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

suspend fun collectListRequest(data: Any?,url:String):DataResult<Any?>{
    Logger.d(Thread.currentThread().name)
    return try {
        // A null payload becomes an empty body, not the JSON text null.
        val bodyData = if (data == null) "" else GsonUtils.toJson(data)
        val result = RetrofitClientInstance.commApiService.submitJsonData(url,
            bodyData.toRequestBody())
        // Reads the whole response body once. A missing code, message or data key makes JSONObject
        // throw, and the catch below handles it.
        val resultString = result.string()
        val jsonObject = JSONObject(resultString)
        val code=jsonObject.getInt("code")
        val message=jsonObject.getString("message")

        val typeToken: TypeToken<*> = CollectListType()
        val gsonData = GsonUtils.fromJson<Any>(jsonObject.getString("data"), typeToken.type)
        val fromResult = DataResult<Any?>(code,message,gsonData)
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
