/*
 * Carries a refresh token, with grant_type defaulting to "refresh_token".
 */
package com.prirofen.comm.bean.dto

class RefreshTokenDto(
    val refresh_token:String,
    val grant_type:String="refresh_token"
)
