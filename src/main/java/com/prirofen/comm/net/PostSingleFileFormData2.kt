/*
 * Sends files and text fields as one multipart/form-data POST to subUrl and wraps the JSON reply
 * in a DataResult with untyped data. The receiver map's keys name the file parts unless
 * fileKeyName is given. Text parts from paramMap follow the files. An expired-token code triggers
 * a toast and a TokenExpireEvent.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/***
 * Description: 封装PostSingleFileFormData请求返回结果
 *
 */
suspend fun Map<String, File>.postSingleFileFormData2(
    fileKeyName: String?,
    paramMap: Map<String, String>,
    subUrl: String
): DataResult<*> {
    try {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        for ((key, value) in this@postSingleFileFormData2) {
            val requestBody = value.asRequestBody(MultipartBody.FORM)
            // A null or empty fileKeyName falls back to the map key for each file. A non-empty one
            // is reused for every file, so two files both go up under the same field name.
            if (fileKeyName.isNullOrEmpty()) {
                builder.addPart(
                    MultipartBody.Part.createFormData(
                        name = key,
                        filename = value.name,
                        body = requestBody
                    )
                )
            } else {
                builder.addPart(
                    MultipartBody.Part.createFormData(
                        name = fileKeyName,
                        filename = value.name,
                        body = requestBody
                    )
                )
            }
        }
        for ((key, value) in paramMap) {
            builder.addFormDataPart(key, value)
        }
        // OkHttp refuses to build a body with zero parts, so empty inputs fail here and return
        // through the catch.
        val requestBody: MultipartBody = builder.build()

        val resp =  RetrofitClientInstance.commApiService
                .submitFormData(subUrl, requestBody)
        val jsonObject = JSONObject(resp.string())
        val result = DataResult(
            code = jsonObject.getInt("code"),
            message = jsonObject.getString("message"),
            data = GsonUtils.fromJson<Any?>(
                jsonObject.getString("data"),
                PostSingleFileFormDataTokenType2().type
            )
        )
        // 判断是否因为在其他手机已登录，返回不同的错误信息提示
        if (result.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(result.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        return result
    } catch (e: Exception) {
        // The exception is logged before toApiResult turns it into the failed DataResult.
        Logger.d(e)
        return DataResult.toApiResult<Any>(e)
    }
}
