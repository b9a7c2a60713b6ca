/*
 * Stores access and refresh tokens as a Room entity, with Gson names, and tests the access token
 * against two marker constants by exact string match.
 */
package com.prirofen.comm.bean

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

@Entity(tableName = "token")
data class Token(
    @SerializedName(value = "access_token")
    var token:String="",
    @SerializedName(value = "refresh_token")
    var refreshToken:String=""
): BaseEntity(){
    /**
     * True only when the token equals TOKEN_EXPIRE.
     */
    fun isExpireToken():Boolean{
        return token== TOKEN_EXPIRE
    }
    /**
     * True only when the token equals TOKEN_EMPTY.
     */
    fun isEmptyToken():Boolean{
        return token== TOKEN_EMPTY
    }
    companion object{
        const val TOKEN_EXPIRE="-100"
        const val TOKEN_EMPTY=""
    }
}
