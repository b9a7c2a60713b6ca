/*
 * Holder for one row that pairs a name with a nullable sleep-time string.
 */
package com.prirofen.asleep.view.report

class ReportDataPosParam(
    val name : String = "心率",
    val sleepTime : String? = "2h"
)
