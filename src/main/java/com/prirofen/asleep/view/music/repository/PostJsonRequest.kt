/*
 * Posts an object as a JSON body to a given url and turns the reply's code, message and data
 * fields into a DataResult. The body is built with Gson and sent through the shared API service on
 * the IO dispatcher, and the raw reply is read as a JSON object. An expired-token code replaces
 * the message, shows a toast and posts an event for other listeners. Any thrown exception becomes
 * a result built by DataResult.toApiResult instead of escaping.
 */
package com.prirofen.asleep.view.music.repository

import com.blankj.utilcode.util.GsonUtils
import com.prirofen.comm.bean.AudioBean
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.RequestBody.Companion.toRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun postJsonRequest(obj: Any?, url: String): DataResult<*> = withContext(Dispatchers.IO) {
    Logger.d(Thread.currentThread().name)

    try {
        // A null object sends an empty body.
        val json = if (null == obj) "" else GsonUtils.toJson(obj)
        val request = RetrofitClientInstance.commApiService
        val response = request.submitJsonData(url, json.toRequestBody())
        val asString = response.string()
        val jsonObject = JSONObject(asString)
        // getInt and getString throw if a key is missing, and that lands in the catch below.
        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")
        val dataType = object : TypeToken<List<AudioBean>>() {}.type
        // Data is always parsed as a list of AudioBean, whatever the url.
        val data = GsonUtils.fromJson<List<AudioBean>>(jsonObject.getString("data"), dataType)
        return@withContext DataResult(code, message, data).apply {
            when (code) {
                // session expired or logged in elsewhere
                ErrorCode.CODE_EXPIRE_TOKEN -> {
                    this.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(this.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
            }
        }
    } catch (e: Exception) {
        return@withContext DataResult.toApiResult(e)
    }
}
