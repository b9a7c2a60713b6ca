/*
 * Wraps every Retrofit Call made by the next adapter in the chain so that failed asynchronous
 * requests are logged after the caller's callback has run. get finds the delegate adapter for each
 * Call return type, and adapt wraps each call it produces. The wrapper overrides only enqueue and
 * clone; every other Call method, execute included, goes straight to the delegate.
 */
package com.prirofen.comm.net

import com.orhanobut.logger.Logger
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 交给 Retrofit 的下一个 CallAdapter 处理，只在请求失败时记录日志。
 * suspend 接口也经由 Call 执行，结果和异常原样交回，由 DataResult.toApiResult 转为提示。
 */
class ErrorHandlingAdapter : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try the remaining factories for return types that are not
        // Call.
        if (getRawType(returnType) != Call::class.java) return null
        @Suppress("UNCHECKED_CAST")
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Call<Any>>
        return object : CallAdapter<Any, Call<Any>> {
            override fun responseType(): Type = delegate.responseType()

            override fun adapt(call: Call<Any>): Call<Any> = ErrorLoggingCall(delegate.adapt(call))
        }
    }

    private class ErrorLoggingCall(private val delegate: Call<Any>) : Call<Any> by delegate {
        override fun enqueue(callback: Callback<Any>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // The wrapper, not the inner call, is handed back, so the caller sees the Call
                    // it enqueued; non-2xx responses are logged only after delivery.
                    callback.onResponse(this@ErrorLoggingCall, response)
                    if (!response.isSuccessful) {
                        Logger.e("HTTP ${response.code()} ${call.request().url}")
                    }
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    callback.onFailure(this@ErrorLoggingCall, t)
                    Logger.e(t, "request failed: ${call.request().url}")
                }
            })
        }

        /**
         * The copy is wrapped again so cloned or retried calls keep logging.
         */
        override fun clone(): Call<Any> = ErrorLoggingCall(delegate.clone())
    }
}
