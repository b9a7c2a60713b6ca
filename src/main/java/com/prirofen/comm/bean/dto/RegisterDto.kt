package com.prirofen.comm.bean.dto

import com.google.gson.annotations.SerializedName

/**
 * Registration data whose Gson keys differ from the field names: phone becomes telephone, and code
 * becomes authCode.
 */
data class RegisterDto(
    @SerializedName("telephone")
    val phone: String,
    @SerializedName("password")
    val passWord: String,
    @SerializedName("authCode")
    val code: String,
    @SerializedName("username")
    val username: String
)
