/*
 * Wraps one lazily built Retrofit client in a singleton and offers suspend helpers for GET, JSON
 * POST and PUT, form, multipart upload, login, token refresh and delete requests. Each helper
 * switches to Dispatchers.IO and hands the work to a same-named or matching package-level
 * function, except GET, which calls commApiService itself. Every result comes back as a DataResult
 * and is logged after the switch back. Responses with the expired-token code trigger a toast and a
 * TokenExpireEvent.
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.Token
import com.prirofen.comm.bean.dto.RefreshTokenDto
import com.prirofen.comm.net.api.CommApiService
import com.orhanobut.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.QueryMap
import retrofit2.http.Url
import java.io.File

/**
 * 基于Retrofit2和协程实现网络请求。
 */
object RetrofitClientInstance {

    /**
     * Read only when retrofitClientSingleton is first built, so assigning it afterwards does not
     * change the client already in use.
     */
    var baseUrl = UrlConfig.serverUrl

    /**
     * Built once on first access, with Gson conversion, an OkHttp client carrying the logging
     * interceptor, and ErrorHandlingAdapter as call adapter.
     */
    private val retrofitClientSingleton: Retrofit by lazy {
        val builder: Retrofit.Builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            //设置自定义OkHttpClient.
            .client(
                buildOkHttpClient(
                    arrayListOf(
                        buildHttpLoggingInterceptor(),
                    )
                )
            ).baseUrl(baseUrl)
        builder.addCallAdapterFactory(ErrorHandlingAdapter()).build()
    }

    /**
     * First access here is what triggers building the Retrofit client.
     */
    val commApiService: CommApiService by lazy { getApiService<CommApiService>() }

    private inline fun <reified T> getApiService(): T {
        return retrofitClientSingleton.create(T::class.java)
    }

    suspend inline fun <reified R> postFormDataRequest(
        url: String,
        fileMap: Map<String, File>,
        paramMap: Map<String, String>,
        fileKeyName: String = ""
    ): DataResult<R> {
        return withContext(Dispatchers.IO) {
            // Arguments are reordered with the file map first, so this resolves to the other
            // postFormDataRequest overload rather than recursing into this one.
            postFormDataRequest(fileMap, fileKeyName, paramMap, url)
        }
    }

    suspend inline fun <reified R> postSingleFile(
        url: String,
        file: File,
        key: String = "pictureFile"
    ): DataResult<R> {
        // With the default key, one file becomes the map {"pictureFile": file}, with no extra form
        // fields and an empty file key name.
        val fileMap = mapOf<String, File>(key to file)
        val paramMap = emptyMap<String, String>()
        return postFormDataRequest(url, fileMap, paramMap, "")
    }


    /**
     * 提交JSON数据。
     */
    suspend inline fun <reified R> postJsonRequest(
        url: String, data: Any? = null
    ): DataResult<R> = withContext(Dispatchers.IO) {
        data.postJsonRequestApiResult<R>(url)
    }.apply {
        // Runs after withContext returns, so logging happens back on the caller's dispatcher.
        Logger.d(toString())
    }

    /**
     * 提交JSON数据。
     */
    suspend inline fun <reified R> putJsonRequest(
        url: String, data: Any? = null
    ): DataResult<R> = withContext(Dispatchers.IO) {
        putJsonRequestApiResult<R>(data, url)
    }.apply {
        Logger.d(toString())
    }

    /**
     * 提交表单数据。
     */
    suspend inline fun <reified R> postFormUrlRequest(
        url: String, paramsMap: Map<String, String>,
    ): DataResult<R> = withContext(Dispatchers.IO) {
        postFormUrlRequestApiResult<R>(url, paramsMap)
    }.apply {
        Logger.d(toString())
    }


    /**
     * 当一个方法被泛型修饰时，它的类型参数会在使用它的时候被指定，所以当调用它的时候你要显式指定类型参数。
     *
     * 不带查询参数时传入空的map。
     */
    suspend inline fun <reified R> getRequest(url: String): DataResult<R> =
        getRequest(url, emptyMap())

    suspend inline fun <reified R> getRequest(
        @Url url: String, @QueryMap queryMaps: Map<String, String>
    ): DataResult<R> = withContext(Dispatchers.IO) {
        Logger.d(Thread.currentThread().name)
        // Any failure of the call itself becomes a DataResult through toApiResult and ends the
        // block early.
        val responseBody = try {
            commApiService.submitGetData(url, queryMaps)
        } catch (e: Exception) {
            return@withContext DataResult.toApiResult(e)
        }
        try {
            // The body must be a JSON object with an int code, a message and a data field; a
            // missing key or bad JSON throws and is mapped by the catch below.
            val string: String = responseBody.string()
            val jsonObject = JSONObject(string)
            val code: Int = jsonObject.getInt("code")
            val message: String = jsonObject.getString("message")
            // Because R is reified, the TypeToken keeps full generic types such as List<X>, which
            // lets Gson build the data value correctly.
            val type = object : TypeToken<R>() {}.type
            val data: R = GsonUtils.fromJson(jsonObject.getString("data"), type)
            DataResult(code, message, data).apply {
                // 登录失效，提示并通知重新登录
                if (code == ErrorCode.CODE_EXPIRE_TOKEN) {
                    // The code stays unchanged; only the message is replaced before the toast and
                    // the event.
                    this.message =
                        "用户在其它手机已登录或长时间未登录，请重新登录。"
                    ToastUtils.showShort(this.message)
                    EventBus.getDefault().post(TokenExpireEvent())
                }
            }
        } catch (e: Exception) {
            DataResult.toApiResult(e)
        }
    }.apply {
        Logger.d(toString())
    }


    suspend inline fun postLoginRequest(
        url: String,
        paramsMap: Map<String, String>
    ): DataResult<Token> =
        withContext(Dispatchers.IO) {
            // The package-level result is cast to DataResult<Token>.
            paramsMap.postLoginRequestApiResult(url) as DataResult<Token>
        }.apply {
            Logger.d(toString())
        }

    suspend fun refreshToken(refreshTokenDto: RefreshTokenDto): DataResult<Token> =
        withContext(Dispatchers.IO) {
            refreshTokenApiResult(refreshTokenDto)
        }.apply {
            Logger.d(toString())
        }

    suspend fun delete(url: String): DataResult<Any> =
        withContext(Dispatchers.IO) {
            // The fully qualified name keeps this from calling the member delete and recursing
            // forever.
            com.prirofen.comm.net.delete(url)
        }.apply {
            Logger.d(toString())
        }
}
