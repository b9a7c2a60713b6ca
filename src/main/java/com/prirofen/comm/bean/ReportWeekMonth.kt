package com.prirofen.comm.bean

/**
 * 周报/月报统计，日期为 yyyy-MM-dd，totalSleepTime 单位分钟
 */
class ReportWeekMonth(
    var weekAndMonthStatisticalData: List<StatisticsBean>? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var totalSleepTime: Int = 0
)
