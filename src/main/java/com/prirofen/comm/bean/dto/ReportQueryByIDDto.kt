/*
 * Wraps one sleepMonitorId string and holds nothing else.
 */
package com.prirofen.comm.bean.dto

class ReportQueryByIDDto(val sleepMonitorId:String)
