/*
 * Builds one multipart/form-data request from a map of files plus plain text fields, posts it to
 * subUrl, and parses the code/message/data reply into a DataResult with untyped data. Files are
 * added before text fields, so the parts keep that order. An expired-token code replaces the
 * message, shows a toast and posts TokenExpireEvent.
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
 * fileKeyName：服务器接收文件字段名，用于定制文件字段名 无：Map<String, File>.key    有：自定义文件字段名
 */
suspend fun Map<String, File>.postSingleFileFormData1(
    fileKeyName: String?,
    paramMap: Map<String, String>,
    subUrl: String
): DataResult<*> {
    try {
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        for ((key, value) in this@postSingleFileFormData1) {
            // Each file body is tagged with the multipart/form-data media type rather than a type
            // matching the file.
            val requestBody = value.asRequestBody(MultipartBody.FORM)
            // Example: {"avatar": a.png} with fileKeyName null sends a part named avatar. With
            // fileKeyName "file" it is named file, and several files then share that one name.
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
        // With no files and no params, build throws IllegalStateException, which the catch
        // converts into a failed result.
        val requestBody: MultipartBody = builder.build()

        val resp =
            RetrofitClientInstance.commApiService
                .submitFormData(subUrl, requestBody)
        val jsonObject = JSONObject(resp.string())
        val result = DataResult(
            code = jsonObject.getInt("code"),
            message = jsonObject.getString("message"),
            data = GsonUtils.fromJson<Any?>(
                jsonObject.getString("data"),
                PostSingleFileFormDataTokenType1().type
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
        Logger.d(e)
        return DataResult.toApiResult<Any>(e)
    }
}
