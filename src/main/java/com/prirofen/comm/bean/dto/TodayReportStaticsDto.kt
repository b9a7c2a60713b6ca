/*
 * Holds one date string, fixed at construction, naming the day to query.
 */
package com.prirofen.comm.bean.dto

class TodayReportStaticsDto(sleepMonitorDate:String)
{
    /**
     * sleepMonitorDate 要查询的日期
     */
    val sleepMonitorDate=sleepMonitorDate
}
