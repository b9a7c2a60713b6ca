/*
 * Phone and password; the Gson keys match the field names, so renaming a field leaves the JSON
 * unchanged.
 */
package com.prirofen.comm.bean.dto

import com.google.gson.annotations.SerializedName

data class LoginDto(
    @SerializedName("phone")
    val phone: String,
    @SerializedName("passWord")
    val passWord: String
)
