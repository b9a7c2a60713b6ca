package com.prirofen.comm.net

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.text.ParseException
import javax.net.ssl.SSLException

/**
 * 把请求过程中的异常转换为给用户看的提示
 */
object CommonExceptionHandler {
    fun parseErrorMsg(e: Exception): String = when (e) {
        // SocketTimeoutException 是 InterruptedIOException 的子类
        is InterruptedIOException -> "网络连接超时，请稍后重试"
        is UnknownHostException, is ConnectException -> "网络连接失败，请检查网络"
        is SSLException -> "网络安全连接失败"
        is HttpException -> when (e.code()) {
            401, 403 -> "没有访问权限，请重新登录"
            404 -> "请求的地址不存在"
            in 500..599 -> "服务器异常，请稍后重试"
            else -> "网络请求失败(${e.code()})"
        }
        is JSONException, is JsonParseException, is ParseException -> "数据解析失败"
        else -> "请求失败，请稍后重试"
    }
}
