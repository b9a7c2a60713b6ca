/*
 * Builds OkHttp interceptor lists; the default list puts a CommHeadersInterceptor carrying the app
 * version header first, then a body-level logging interceptor.
 */
package com.prirofen.comm.net.interceptor

import com.blankj.utilcode.util.AppUtils
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

object InterceptorFactory {
    private const val VERSION_KEY = "version"

    fun getDefaultAppInterceptors(): MutableList<Interceptor?> {
        val defaultAppInterceptor = CommHeadersInterceptor(
            mapOf(
                Pair(VERSION_KEY, AppUtils.getAppVersionName())
            )
        )
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            // BODY level logs headers and full bodies; redactHeader masks the Authorization value
            // that CommHeadersInterceptor adds.
            level = HttpLoggingInterceptor.Level.BODY
            // 日志中不输出 token
            redactHeader("Authorization")
        }
        // Logging comes after the headers interceptor, so logged requests show the added headers.
        val interceptors = mutableListOf<Interceptor?>(
            defaultAppInterceptor
        )
        interceptors.add(httpLoggingInterceptor)
        return interceptors
    }

    fun getHttpLoggingInterceptors(): MutableList<Interceptor?> {
        val httpLoggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        return arrayListOf(
        )
    }
}
