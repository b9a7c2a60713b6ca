/*
 * Three helpers send a GET with query parameters, a multipart form POST, or a DELETE through
 * RetrofitClientInstance.commApiService. Each parses the raw body as a JSON object, reads its
 * code, message and data keys, and wraps them in a DataResult. When the code equals
 * ErrorCode.CODE_EXPIRE_TOKEN, the message is replaced with a fixed text, shown as a toast, and a
 * TokenExpireEvent is posted on the default EventBus. Any exception thrown while calling or
 * parsing is turned into a DataResult by DataResult.toApiResult instead of propagating.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

suspend inline fun <reified T> getDataRequest2(url: String, queryMaps: Map<String, String>): DataResult<T> {
    Logger.d(Thread.currentThread().name)

    var mResponseEntityObject: JSONObject?
    try {
        // The whole body is read into one string first, so a body that is not a JSON object throws
        // here and ends up in the catch.
        mResponseEntityObject = JSONObject(RetrofitClientInstance.commApiService.submitGetData(url, queryMaps).string())

        // getInt and getString throw when a key is missing, so a response lacking code, message or
        // data also becomes an error result.
        val code = mResponseEntityObject.getInt("code")
        val msg = mResponseEntityObject.getString("message")
        // The anonymous TypeToken subclass records the concrete T because the function is inline
        // and reified, so Gson can build a type such as List<Item> rather than a bare map.
        val data = GsonUtils.fromJson<T>(mResponseEntityObject.getString("data"), object : TypeToken<T>() {}.type)
        val result = DataResult(code, msg, data)

        // 2000: logged in on another phone or not logged in for a long time
        if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
            result.message = "\u7528\u6237\u5728\u5176\u5b83\u624b\u673a\u5df2\u767b\u5f55\u6216\u957f\u65f6\u95f4\u672a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002"
            ToastUtils.showShort(result.message)
            // The result still carries the expired code, so callers see both the event and the
            // code.
            EventBus.getDefault().post(TokenExpireEvent())
        }

        return result
    } catch (e: java.lang.Exception) {
        return DataResult.toApiResult(e)
    }
}

suspend inline fun <reified T> postFormDataRequest(
    url: String,
    fileMap: Map<String, File>,
    fileKeyName: String?,
    paramMap: Map<String, String>
): DataResult<T> {
    var mResponseEntityObject: JSONObject?
    try {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        for ((key, value) in fileMap) {
            // Each file part gets MultipartBody.FORM as its media type, whatever the file's real
            // content.
            val fileBody = value.asRequestBody(MultipartBody.FORM)
            // Without a shared key name, each file is sent under its own map key
            if (fileKeyName.isNullOrEmpty()) {
                builder.addPart(MultipartBody.Part.createFormData(key, value.name, fileBody))
                continue
            }
            // With a shared key, two files both become parts named fileKeyName, each keeping its
            // own file name, and the fileMap keys are not used.
            builder.addPart(MultipartBody.Part.createFormData(fileKeyName, value.name, fileBody))
        }
        // Plain text fields are added after all file parts.
        for ((key, value) in paramMap) {
            builder.addFormDataPart(key, value)
        }
        val body: RequestBody = builder.build()

        mResponseEntityObject = JSONObject(RetrofitClientInstance.commApiService.submitFormData(url, body).string())

        val code = mResponseEntityObject.getInt("code")
        val msg = mResponseEntityObject.getString("message")
        val data = GsonUtils.fromJson<T>(mResponseEntityObject.getString("data"), object : TypeToken<T>() {}.type)
        val result = DataResult(code, msg, data)

        // 2000: logged in on another phone or not logged in for a long time
        if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
            result.message = "\u7528\u6237\u5728\u5176\u5b83\u624b\u673a\u5df2\u767b\u5f55\u6216\u957f\u65f6\u95f4\u672a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002"
            ToastUtils.showShort(result.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }

        return result
    } catch (e: java.lang.Exception) {
        // This is the only helper that logs the exception before converting it.
        Logger.d(e)
        return DataResult.toApiResult(e)
    }
}

suspend fun delete(url: String): DataResult<Any> {
    Logger.d(Thread.currentThread().name)

    var mResponseEntityObject: JSONObject?
    try {
        mResponseEntityObject = JSONObject(RetrofitClientInstance.commApiService.delete(url).string())

        val code = mResponseEntityObject.getInt("code")
        val msg = mResponseEntityObject.getString("message")
        // Parsing into Any leaves the shape to Gson's defaults, so JSON objects become maps and
        // numbers become doubles.
        val data = GsonUtils.fromJson<Any>(mResponseEntityObject.getString("data"), object : TypeToken<Any>() {}.type)
        val apiResult = DataResult(code, msg, data)

        // 2000: logged in on another phone or not logged in for a long time
        if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
            apiResult.message = "\u7528\u6237\u5728\u5176\u5b83\u624b\u673a\u5df2\u767b\u5f55\u6216\u957f\u65f6\u95f4\u672a\u767b\u5f55\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u3002"
            ToastUtils.showShort(apiResult.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }

        return apiResult
    } catch (e: java.lang.Exception) {
        return DataResult.toApiResult(e)
    }
}
