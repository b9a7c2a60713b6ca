package com.prirofen.comm.bean

/**
 * When isUnRead is omitted, the message counts as already read.
 */
class Message(val msgTitle: String, val msgContent: String, val msgCreateDate: String,val isUnRead:Boolean = false) : BaseEntity()
