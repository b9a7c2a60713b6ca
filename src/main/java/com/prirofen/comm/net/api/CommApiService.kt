package com.prirofen.comm.net.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Retrofit 请求接口类.
 */
interface CommApiService {
    /**
     * get 请求
     *
     * @param query 查询参数
     */
    @GET
    suspend fun submitGetData(
        @Url url: String,
        @QueryMap query: Map<String, String>
    ): ResponseBody

    /**
     * get 请求
     */
    @GET
    suspend fun submitGetData(@Url url: String): ResponseBody

    /**
     * post 表单提交
     *
     * @param params 参数
     */
    @FormUrlEncoded
    @POST
    suspend fun submitFormUrlData(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): ResponseBody

    /**
     * post 表单提交
     */
    @POST
    suspend fun submitFormData(
        @Url url: String,
        @Body body: RequestBody
    ): ResponseBody

    /**
     * post json提交
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @POST
    suspend fun submitJsonData(
        @Url url: String,
        @Body body: RequestBody
    ): ResponseBody

    /**
     * delete 提交
     */
    @DELETE
    suspend fun delete(@Url url: String): ResponseBody

    /**
     * put json提交
     */
    @Headers("Content-Type: application/json; charset=UTF-8")
    @PUT
    suspend fun putJsonData(
        @Url url: String,
        @Body body: RequestBody
    ): ResponseBody
}
