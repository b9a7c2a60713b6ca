/*
 * Posts an object as JSON to the given url and returns the server's code, message and loosely
 * typed data as a DataResult. response is assigned only inside the first try, and its catch
 * returns, so the parsing block always has a response to read.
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

suspend fun collectMusicRequest(data:Any?, url: String): DataResult<Any?> {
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

        val type = CollectMusicType().type
        // CollectMusicType is a TypeToken<Any>, so Gson yields maps, lists, strings, booleans or
        // Double numbers rather than a bean.
        val data = GsonUtils.fromJson<Any?>(jsonObject.getString("data"),type)

        val dataResult = DataResult<Any?>(code, message, data)
        // On token expiry the message is swapped for the prompt to log in again, shown as a toast,
        // and a TokenExpireEvent is posted.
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
