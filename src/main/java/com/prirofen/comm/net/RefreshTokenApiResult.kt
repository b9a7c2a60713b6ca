/*
 * Asks the server for a new token by posting the refresh token as form fields, then parses the
 * code, message and data envelope into a DataResult<Token>. It follows the same steps as the JSON
 * PUT helper, including the expired-token toast and TokenExpireEvent. Exceptions in the request or
 * in parsing become DataResult.toApiResult(e).
 */
package com.prirofen.comm.net

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.reflect.TypeToken
import com.prirofen.comm.bean.Token
import com.prirofen.comm.bean.dto.RefreshTokenDto
import com.orhanobut.logger.Logger
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

suspend fun refreshTokenApiResult(refreshTokenDto: RefreshTokenDto): DataResult<Token> {
    Logger.d(Thread.currentThread().name)
    val response = try {
        Logger.d("grant_type:" + refreshTokenDto.grant_type)
        // The path is the same one UrlConfig gives for password login and code login.
        val params = mutableMapOf<String,String>(
            "grant_type" to refreshTokenDto.grant_type,
            "refresh_token" to refreshTokenDto.refresh_token
        )
        RetrofitClientInstance.commApiService
            .submitFormUrlData(UrlConfig.UserUrl.User_Refresh_Token_Url,params)
    } catch (e: Exception) {
        // Returning here skips parsing when the request itself fails.
        return DataResult.toApiResult(e)
    }

    return try {
        val jsonStr = response.string()

        val contentOrigJson = JSONObject(jsonStr)
        val code = contentOrigJson.getInt("code")
        val message = contentOrigJson.getString("message")
        val type = object : TypeToken<Token?>() {}.type
        val data = GsonUtils.fromJson<Token>(
            contentOrigJson.getString("data"), type
        )
        val resultData = DataResult(code, message, data)
        if (resultData.code == ErrorCode.CODE_EXPIRE_TOKEN) {
            resultData.message = "用户在其它手机已登录或长时间未登录，请重新登录。"
            ToastUtils.showShort(resultData.message)
            EventBus.getDefault().post(TokenExpireEvent())
        }
        resultData
    } catch (e: Exception) {
        DataResult.toApiResult(e)
    }
}
