/*
 * Phone number plus a code, compared by value as a data class.
 */
package com.prirofen.comm.bean.dto

data class LoginCodeDto(
    val phone: String,
    val code: String
)
