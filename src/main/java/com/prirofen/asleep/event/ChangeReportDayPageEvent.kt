package com.prirofen.asleep.event

/**
 * 切换报告日期事件
 */
class ChangeReportDayPageEvent
