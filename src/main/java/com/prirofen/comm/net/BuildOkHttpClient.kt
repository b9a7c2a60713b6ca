package com.prirofen.comm.net

import com.prirofen.comm.net.interceptor.CommHeadersInterceptor
import com.prirofen.comm.net.interceptor.InterceptorFactory
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * RetrofitClientInstance 用的 OkHttpClient：先加公共请求头拦截器（version、Authorization、uid），
 * 再加传入的拦截器；401 时的 Basic 认证和不跟随重定向沿用 OkHttpClientInstance。
 */
fun buildOkHttpClient(interceptors: List<Interceptor>): OkHttpClient =
    OkHttpClientInstance.getOkHttpClient(
        InterceptorFactory.getDefaultAppInterceptors().filterIsInstance<CommHeadersInterceptor>() + interceptors
    )

fun buildHttpLoggingInterceptor(): HttpLoggingInterceptor = HttpLoggingInterceptor().apply {
    level = HttpLoggingInterceptor.Level.BODY
    // 日志中不输出 token
    redactHeader("Authorization")
}
