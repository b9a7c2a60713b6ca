/*
 * Uploads files together with text fields as one multipart form POST to the given URL, then turns
 * the JSON reply into a DataResult. The reply's code and message are read first, then data is
 * parsed by Gson into T. Any exception along the way, from the network call or from JSON parsing,
 * is logged and handed to DataResult.toApiResult instead of being thrown to the caller.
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
import kotlinx.coroutines.coroutineScope
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.io.File
import java.lang.reflect.Type

/**
 * The function must be inline with a reified T so that T is still known at runtime to build the
 * TypeToken below.
 */
suspend inline fun <reified T> postSingleFile(fileMap: Map<String, File>, fileKeyName: String?,
	paramMap: Map<String, String>, url: String): DataResult<T> = coroutineScope {
	try {
		val builder: MultipartBody.Builder = MultipartBody.Builder()
		builder.setType(MultipartBody.FORM)
		
		fileMap.forEach {
			// Each file part is sent with the multipart/form-data media type, whatever the file
			// actually holds.
			var requestFile: RequestBody = it.value.asRequestBody(MultipartBody.FORM)
			// Without a shared key name each file is sent under its own map key
			if (fileKeyName.isNullOrEmpty())
				builder.addPart(MultipartBody.Part.createFormData(it.key, it.value.name, requestFile))
			else
				builder.addPart(MultipartBody.Part.createFormData(fileKeyName, it.value.name, requestFile))
		}
		
		paramMap.forEach {
			builder.addFormDataPart(it.key, it.value)
		}
		
		val response = RetrofitClientInstance.commApiService.submitFormData(url, builder.build())
		val string = response.string()
		val json = JSONObject(string)

		val code: Int = json.getInt("code")
		val message: String = json.getString("message")
		val type: Type = object : TypeToken<T>() {}.type
		// If the reply has no data field, getString throws, so the call ends in the catch branch.
		val data: T = GsonUtils.fromJson(json.getString("data"), type)
		
		val result = DataResult<T>(code, message, data)
		// Token no longer valid: notify the user and request a new login
		if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
			result.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
			ToastUtils.showShort(result.message)
			// After the toast and event, the result is still returned with its message replaced.
			EventBus.getDefault().post(TokenExpireEvent())
		}
		result
		
	} catch (e: Exception) {
		Logger.d(e)
		DataResult.toApiResult(e)
	}
}
