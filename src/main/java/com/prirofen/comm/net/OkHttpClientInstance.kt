/*
 * Builds OkHttp clients that add the given interceptors, answer a 401 with Basic credentials from
 * AuthenUserNamePassword, and hand redirects back unfollowed. okHttpClientSingleton is built once,
 * on first access, from the interceptors list as it stands at that moment.
 */
package com.prirofen.comm.net

import com.prirofen.comm.net.interceptor.InterceptorFactory
import com.orhanobut.logger.Logger

import okhttp3.Authenticator
import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 生成OKHttpClient实例的单例
 */
object  OkHttpClientInstance
{
  // Nulls from the factory are dropped. Reassigning this after the first read of
  // okHttpClientSingleton leaves that client unchanged.
  var interceptors:List<Interceptor> = InterceptorFactory.getDefaultAppInterceptors().filterNotNull()


  val okHttpClientSingleton: OkHttpClient by lazy{
    getOkHttpClient(interceptors)
  }

  /**
   * @param interceptors 本次接口访问用到的拦截器组,非必填,默认为空集合
   */
  internal fun getOkHttpClient(interceptors:List<Interceptor> = emptyList()):OkHttpClient
  {
    val builder = OkHttpClient.Builder()
    // These are added as application interceptors, which run in list order.
    interceptors.forEach {
      builder.addInterceptor(it)
    }
      // OkHttp calls this on a 401 and retries the same request with a Basic Authorization header,
      // once: a request that already carried it gets the 401 back.
      builder.authenticator(object:Authenticator{
          override fun authenticate(route: Route?, response: Response): Request? {
              // Credentials.basic Base64-encodes username:password after the word Basic.
              var credential=Credentials.basic(
                  AuthenUserNamePassword.auther_password_username,
                  AuthenUserNamePassword.auther_password_password
              )
              if (response.request.header(AuthenUserNamePassword.AUTHORIZATION_KEY) == credential) return null
              Logger.d(AuthenUserNamePassword.AUTHORIZATION_KEY+":***")
              return response.request.newBuilder().header(
                  AuthenUserNamePassword.AUTHORIZATION_KEY,credential).build()
          }
      })
    // With both switches off, 3xx replies reach the caller as they are, whether plain or https.
    builder.followRedirects(false)
    builder.followSslRedirects(false)
    return builder.build()
  }
}
