package com.prirofen.comm.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 智能唤醒闹钟，id 为 0 表示尚未保存
 */
@Entity(tableName = "alarm_clock")
class AlarmClockBean {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var hour: Int = 0

    var minute: Int = 0

    // 1 开启唤醒，0 关闭
    var wakeUp: Int = 0

    // 闹钟时间（毫秒）
    var time: Long = 0
}
