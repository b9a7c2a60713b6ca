/*
 * Builds a new Retrofit on each invoke, using RetrofitClientInstance.baseUrl, a Gson converter and
 * the OkHttp client from OkHttpClientInstance.
 */
package com.prirofen.comm.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClientSingleton : () -> Retrofit{
    override fun invoke(): Retrofit = Retrofit.Builder()
        .baseUrl(RetrofitClientInstance.baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpClientInstance.okHttpClientSingleton)
        .build()
}
