/*
 * Uploads files and text fields as one multipart form to a caller-given URL, then parses the
 * reply's data into an AudioBean through HelpMusicByBrainFileTypeToken. Files are added first and
 * parameters after them, each in its map's iteration order. The reply's code, message and data go
 * into a DataResult, and the expired-token code triggers a toast and a TokenExpireEvent.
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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File

suspend fun helpMusicByBrainFileRequest(fileMap:Map<String,File>,fileKeyName:String?="",paramMap:Map<String,String>,url:String):DataResult<Any?>{
    return try{
        val builder: MultipartBody.Builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // Each part's filename is the File's own name. With a non-empty fileKeyName such as
        // "file", a map {a: x.wav, b: y.wav} sends two parts, both named file.
        for (item in fileMap) {
            val body = item.value.asRequestBody(MultipartBody.FORM)
            if (fileKeyName.isNullOrEmpty()) {//不指定key名称，则采用fileMap的key
                builder.addPart(
                    MultipartBody.Part.createFormData(
                        item.key,
                        item.value.name, body
                    )
                )
            } else {//指定key名称，则采用key名称
                builder.addPart(
                    MultipartBody.Part.createFormData(
                        fileKeyName,
                        item.value.name, body
                    )
                )
            }
        }
        //添加参数
        for (item in paramMap) {
            // Parameters are sent as plain text form fields after all file parts.
            builder.addFormDataPart(item.key, item.value)
        }
        val body: RequestBody = builder.build()
        val result =RetrofitClientInstance.commApiService.submitFormData(url, body)
        val resultString = result.string()
        val jsonObject = JSONObject(resultString)
        val code=jsonObject.getInt("code")
        val message=jsonObject.getString("message")
        val typeToken: TypeToken<*> = HelpMusicByBrainFileTypeToken()
        val gsonData = GsonUtils.fromJson<Any>(jsonObject.getString("data"), typeToken.type)
        val fromResult = DataResult<Any?>(code,message,gsonData)
        if(code==ErrorCode.CODE_EXPIRE_TOKEN){
            fromResult.message="用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(fromResult.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        fromResult
    } catch (e: Exception) {
        // Any failure, including an I/O error or a missing JSON key, is logged and turned into a
        // DataResult by toApiResult.
        Logger.d(e)
        DataResult.toApiResult(e)
    }
}
