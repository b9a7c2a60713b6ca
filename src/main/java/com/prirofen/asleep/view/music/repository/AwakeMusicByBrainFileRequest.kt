/*
 * Uploads files and text fields as one multipart form to the given url and turns the JSON reply
 * into a DataResult holding an AudioBean. Building and sending the form share one try, and parsing
 * has another. Both log the exception and return DataResult.toApiResult(e), so the caller never
 * sees a throw.
 */
package com.prirofen.asleep.view.music.repository

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.ErrorCode
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.TokenExpireEvent
import com.orhanobut.logger.Logger
import java.io.File
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun awakeMusicByBrainFileRequest(fileMap: Map<String,File>, fileKeyName: String?, paramMap: Map<String,String>, url: String): DataResult<Any?> {

    val response: ResponseBody
    try {

        //创建MultipartBody.Builder，用于创建MultipartBody
        val builder = MultipartBody.Builder()
        //设置表单类型
        builder.setType(MultipartBody.FORM)
        for (sets in fileMap.entries) {
            val inputName = sets.key
            val inputFile = sets.value
            val body: RequestBody = inputFile.asRequestBody(MultipartBody.FORM)
            // With no fileKeyName, each part is named by its map key; otherwise every file shares
            // that one name. For example, {a: x.wav, b: y.wav} with key file gives two parts both
            // named file, with filenames x.wav and y.wav.
            if (fileKeyName.isNullOrEmpty()) {
                //表单中文件input的name值...
                builder.addPart(MultipartBody.Part.createFormData(inputName, inputFile.name, body))
            } else {
                builder.addPart(
                    MultipartBody.Part.createFormData(
                        fileKeyName,
                        inputFile.name,
                        body
                    )
                ) //给上传的文件添加key（服务器接收文件的key值）
            }
        }

        //添加其他参数到请求体
        for (sets in paramMap.entries) {
            // Text fields are added after all file parts, in the map's own iteration order.
            builder.addFormDataPart(sets.key, sets.value)
        }

        //创建请求体
        val requestBody: RequestBody = builder.build()

        response = RetrofitClientInstance.commApiService
            .submitFormData(url, requestBody)
    }catch (e:Exception){
        Logger.d(e)
        return DataResult.toApiResult(e)
    }

    try {
        val resultString = response.string()
        val jsonObject = JSONObject(resultString)

        // getInt and getString throw when code or message is missing, and the catch below turns
        // that into an error result.
        val code = jsonObject.getInt("code")
        val message = jsonObject.getString("message")

        val type = AwakeMusicByBrainFileType().type
        val data = GsonUtils.fromJson<Any>(jsonObject.getString("data"),type)

        val dataResult = DataResult<Any?>(code, message, data)
        // On an expired token the message is replaced with the prompt to log in again, that prompt
        // is shown as a toast, and a TokenExpireEvent is posted.
        if (code==ErrorCode.CODE_EXPIRE_TOKEN){
            dataResult.message="用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(dataResult.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }

        return dataResult
    } catch (e: Exception) {
        Logger.d(e)
        return DataResult.toApiResult(e)
    }

}
