/*
 * Wraps one reportId string, with no default value.
 */
package com.prirofen.comm.bean.dto

class ReportStaticsDto(val reportId:String)
