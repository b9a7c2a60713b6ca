/*
 * Phone number, sent under the key userPhone, and a type string taken from the constants below.
 */
package com.prirofen.comm.bean.dto

import com.google.gson.annotations.SerializedName

data class SmsCodeDto(
    @SerializedName("userPhone")
    val telphone: String,
    @SerializedName("type")
    val type: String
){
    /**
     * Values for type are kept as strings "1" to "4", because the type field is a String.
     */
    companion object{
        //注册
        const val Register_Sms_Code_Type="1"
        //登陆
        const val Login_Sms_Code_Type="2"
        //忘记密码
        const val Password_Reset_Sms_Code_Type="3"
        //修改手机号
        const val Telphone_Change_Sms_Code_Type="4"
    }
}
