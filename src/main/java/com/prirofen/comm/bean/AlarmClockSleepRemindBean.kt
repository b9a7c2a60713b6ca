package com.prirofen.comm.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 睡眠提醒，id 为 0 表示尚未保存
 */
@Entity(tableName = "alarm_clock_sleep_remind")
class AlarmClockSleepRemindBean {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var hour: Int = 0

    var minute: Int = 0

    // 1 开启提醒，0 关闭
    var sleepRemind: Int = 0

    // 提醒时间（毫秒）
    var sleepRemindTime: Long = 0
}
