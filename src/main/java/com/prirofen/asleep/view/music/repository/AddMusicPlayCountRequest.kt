/*
 * Posts an object as a JSON body to the given url and wraps the reply's code, message and data
 * fields in a DataResult. The first try covers serialising and the network call, and the second
 * covers parsing. An exception from either step is returned as DataResult.toApiResult(e) instead
 * of being thrown.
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

suspend fun addMusicPlayCountRequest(data:Any?, url: String): DataResult<Any?> {
    Logger.d(Thread.currentThread().name)
    val response: ResponseBody
    var strJson: String
    try {

        // A null argument sends an empty body rather than the JSON text null.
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

        val type = AddMusicPlayCountType().type
        val data = GsonUtils.fromJson<Any?>(jsonObject.getString("data"),type)

        val dataResult = DataResult<Any?>(code, message, data)
        // On the expired-token code the parsed data is kept, but the message is replaced with a
        // fixed prompt to log in again, shown as a toast, and a TokenExpireEvent is posted.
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
