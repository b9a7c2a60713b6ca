package com.prirofen.comm.bean.dto

import com.google.gson.annotations.SerializedName

/**
 * 周报/月报查询区间，日期为 yyyy-MM-dd
 */
class WeekMonthReportDto(
    @SerializedName("startDate")
    val startTimeDate: String,
    @SerializedName("endDate")
    val endTimeDate: String
)
