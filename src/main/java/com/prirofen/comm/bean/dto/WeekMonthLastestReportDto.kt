/*
 * Wraps an integer report type that callers reach only through the two companion getters: 1 for
 * the latest weekly and 2 for the latest monthly. Each read builds a fresh instance.
 */
package com.prirofen.comm.bean.dto

class WeekMonthLastestReportDto private constructor(type:Int){
    /**
     * 报告类型
     */
    val type=type

    companion object {

        /**
         * 最近周报类型
         */
        val lastedWeekReportDto:WeekMonthLastestReportDto
            get() = WeekMonthLastestReportDto(1)

        /**
         * 最近月报类型
         */
        val lastedMonthReportDto:WeekMonthLastestReportDto
            get() =  WeekMonthLastestReportDto(2)
    }
}
