/*
 * Rewrites each outgoing OkHttp request by adding the fixed headers from headsMap, then an
 * Authorization bearer header and a uid header read from TokenRepository and UserRepository. It
 * then passes the rebuilt request on with chain.proceed. Requests whose URL contains one of the
 * listed auth or registration paths get only the fixed headers.
 */
package com.prirofen.comm.net.interceptor

import com.prirofen.comm.repository.TokenRepository
import com.prirofen.comm.repository.UserRepository
import com.orhanobut.logger.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class CommHeadersInterceptor(headsMap: Map<String, String>) : Interceptor {
    private val UID_KEY: String = "uid"

    /**
     * This is read on every intercept call, so reassigning it changes headers for later requests;
     * null adds no fixed headers.
     */
    var headsMap: Map<String, String>? = headsMap

    override fun intercept(chain: Interceptor.Chain): Response {
        val currentThread = Thread.currentThread()
        Logger.d("Thread Name:" + currentThread.name)
        val oldRequest = chain.request()
        val builder = oldRequest.newBuilder()
        headsMap?.let {
            for (entry in it.entries) {
                builder.addHeader(entry.key, entry.value)
            }
        }
        // The block runs to completion on the OkHttp calling thread; return@runBlocking below only
        // leaves this block, so excluded URLs still reach proceed.
        runBlocking {
            val url = oldRequest.url.toString()
            Logger.d("okhttp url:$url")
            // 认证、注册相关接口不附加 token 和 uid
            if (url.contains("ETECSA-SERVER-AUTH/oauth/token") || url.contains("ETECSA-SERVER-AUTH/oauth/token") || url.contains(
                    "ETECSA-SERVER-MEMBER/ums-members/register"
                ) || url.contains("ETECSA-SERVER-MEMBER/ums-members/phone-password") || url.contains
                    ("ETECSA-SERVER-MEMBER/api/authService/auth-code")
            ) {
                return@runBlocking
            } else {
                // An empty token adds no Authorization header at all, not a bare Bearer prefix;
                // the same holds for an empty uid.
                if (TokenRepository.getCacheToken().isNotEmpty()) {
                    builder.addHeader(
                        "Authorization",
                        "Bearer ${TokenRepository.getCacheToken()}"
                    )
                }
                if (UserRepository.getUid().isNotEmpty()) {
                    builder.addHeader(
                        UID_KEY,
                        UserRepository.getUid()
                    )
                }
            }
        }
        return chain.proceed(builder.build())
    }

}
