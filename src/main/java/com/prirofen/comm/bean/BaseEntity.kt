package com.prirofen.comm.bean

import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * Room 实体基类。
 * id 是 transient：Gson 不读写它（User 已把 idNumber 映射为 JSON 的 "id"），
 * 加了 @ColumnInfo 的 transient 字段 Room 仍会建列保存。
 */
open class BaseEntity {
    @Transient
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    var createTime: Long = 0
}
