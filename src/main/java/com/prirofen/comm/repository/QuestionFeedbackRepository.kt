/*
 * Submits a question-feedback form with optional attached files as one multipart POST and turns
 * the JSON reply into a DataResult. The single suspend method builds a text-field map and a file
 * map on the caller's context. It then switches to the IO dispatcher to assemble the body, call
 * the shared API service and parse code, message and data. An expired-token code rewrites the
 * message, shows a toast and posts an EventBus event. Any exception becomes a DataResult via
 * toApiResult, and the result is logged before it is returned.
 */
package com.prirofen.comm.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Type

object QuestionFeedbackRepository {

    /**
     * 提交问题反馈
     */
    suspend fun addQuestionFeedback(questionFeedbackDes: String, types: String, files: MutableList<String?>): DataResult<Any> {
        val formData = mutableMapOf<String, String>()
        formData["questionFeedbackDes"] = questionFeedbackDes
        formData["types"] = types
        val fileMap: MutableMap<String, File> = mutableMapOf()
        // Null or empty paths are skipped, but the index still counts them, so the paths [null,
        // "a.jpg"] produce only the key "myfiles1".
        for ((index, filePath) in files.withIndex()) {
            filePath.let {
                if (it?.isNotEmpty() == true) {
                    fileMap["myfiles$index"] = File(it)
                }
            }
        }
        val url = "ASLEEP-ALPHA/question-feedbacks/addQuestionFeedback"
        // Because this is non-empty, every file is sent under the same part name "myfiles", and
        // the per-index map keys only keep the map entries distinct.
        val fileKeyName: String? = "myfiles"
        val resultData: DataResult<Any> = withContext(Dispatchers.IO) {
            try {
                val builder = MultipartBody.Builder()
                builder.setType(MultipartBody.FORM)
                for ((key, value) in fileMap) {
                    val fileBody = value.asRequestBody(MultipartBody.FORM)
                    // Without a shared part name each file is sent under its own map key
                    if (fileKeyName.isNullOrEmpty()) {
                        builder.addPart(MultipartBody.Part.createFormData(key, value.name, fileBody))
                        continue
                    }
                    builder.addPart(MultipartBody.Part.createFormData(fileKeyName, value.name, fileBody))
                }
                for ((key, value) in formData) {
                    builder.addFormDataPart(key, value)
                }
                val requestBody: RequestBody = builder.build()
                val responseBody: ResponseBody = RetrofitClientInstance.commApiService.submitFormData(url, requestBody)
                // The reply must hold an integer "code", a string "message" and a "data" field; a
                // missing key throws a JSONException, which the catch turns into an error result.
                val json = JSONObject(responseBody.string())
                val code = json.getInt("code")
                val message = json.getString("message")
                val type: Type = object : TypeToken<Any>() {}.type
                val data = GsonUtils.fromJson<Any>(json.getString("data"), type)
                val result = DataResult<Any>(code, message, data)
                // Code 2000: the login token has expired
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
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
        Logger.d(resultData.toString())
        return resultData
    }


}
