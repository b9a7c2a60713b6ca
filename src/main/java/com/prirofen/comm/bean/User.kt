/*
 * Room row for table "user" and Gson model of a user's profile; several fields use other JSON
 * keys, such as nickname, id, icon and city.
 */
package com.prirofen.comm.bean

import androidx.room.Entity
import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin also generates a no-argument constructor.
 */
@Entity(tableName = "user")
data class User(
    //昵称
    @SerializedName("nickname")
    var nickName:String?="",
    //年龄
    var age:Int=0,
    //身份证
    @SerializedName("id")
    val idNumber:String?="",
    //电话
    @SerializedName("phone")
    var phoneNumber:String="",
    //性别
    var gender:Int=0,
    //血型
    val bloodType:String="",
    //体重
    var weight:Int=0,
    //身高
    var height:Int=0,
    //婚姻状况
    var marriage:Int=0,
    //Bmi
    @SerializedName("bmi")
    var bmi:String="",
    //头像地址
    @SerializedName("icon")
    var avatar:String="",
    //地址
    @SerializedName("city")
    var location:String="",
    //病史
    @SerializedName("medicalHistory")
    var medicalHistory:String=""
):BaseEntity()
