/*
 * Builds a multipart form from files and text fields, posts it through the shared Retrofit service
 * and decodes the JSON reply into a DataResult<T>. File parts are added first, then the text
 * fields. Building the body and sending it share one try, so any exception there is logged and
 * returned as an error result. The reply is read from "code", "message" and "data", and the
 * expired-token code also raises a toast and posts a TokenExpireEvent.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

/**
 * 提交 form-data 数据
 * url 接口地址
 * paramMap 参数
 * fileMap  图片，文件
 * fileKeyName 图片、文件 字段
 *
 */
suspend inline fun <reified T> postFormDataRequest(fileMap: Map<String, File>,
                                         fileKeyName: String?,
                                         paramMap: Map<String, String>,
                                         url: String): DataResult<T> {
    val responseBody = try {
        val builder = MultipartBody.Builder()
        // 设置类型
        builder.setType(MultipartBody.FORM)
        // 拼接图片和文件内容
        for (entry in fileMap) {
            val key = entry.key
            val file = entry.value
            // Each file's content type is multipart/form-data itself, not a type picked from the
            // file.
            val requestBody = file.asRequestBody(MultipartBody.FORM)
            // With no fileKeyName each file goes under its own map key; otherwise every file
            // shares that one field, e.g. {"a": x.png, "b": y.png} with "imgs" gives two parts
            // both named "imgs", and the map keys are ignored.
            if(fileKeyName == null || fileKeyName.isEmpty()){
                builder.addPart(MultipartBody.Part.createFormData(key, file.name, requestBody))
            }else{
                builder.addPart(MultipartBody.Part.createFormData(fileKeyName, file.name, requestBody))
            }
        }
        // 拼接表单参数
        for (k in paramMap) {
            builder.addFormDataPart(k.key, k.value)
        }
        val requestBody = builder.build()
        val apiService = RetrofitClientInstance.commApiService
        apiService.submitFormData(url, requestBody)
    } catch (e: Exception) {
        Logger.d(e)
        return DataResult.toApiResult(e)
    }
    return try {
        val response = responseBody.string()
        val jsonObject = JSONObject(response)
        val code = jsonObject.getInt("code")
        val msg = jsonObject.getString("message")
        // Capturing reified T keeps its generic arguments for Gson.
        val type = object : TypeToken<T>() {
        }.type
        val data = GsonUtils.fromJson<T>(jsonObject.getString("data"), type)
        val result = DataResult<T>(code, msg, data)
        if (result.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(result.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        result
    } catch (e: Exception) {
        Logger.d(e)
        DataResult.toApiResult(e)
    }
}
