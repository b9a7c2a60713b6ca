/*
 * Phone, new password and code; all three are required strings.
 */
package com.prirofen.comm.bean.dto

class ResetPasswordDto(val phone:String,val newPassword:String, val code:String)
