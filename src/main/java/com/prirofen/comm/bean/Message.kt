/*
 * Room entity kept in the message table; isUnRead defaults to false.
 */
package com.prirofen.comm.bean

import androidx.room.Entity

@Entity(tableName = "message")
class Message(val msgTitle: String, val msgContent: String, val msgCreateDate: String,val isUnRead:Boolean = false) : BaseEntity()
