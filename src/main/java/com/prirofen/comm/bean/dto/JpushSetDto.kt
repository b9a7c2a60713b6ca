/*
 * Pairs a time string with an alias; neither has a default.
 */
package com.prirofen.comm.bean.dto

class JpushSetDto(
    val time:String,
    val alias:String
)
