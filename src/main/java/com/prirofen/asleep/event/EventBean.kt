package com.prirofen.asleep.event

/**
 * 通用事件
 * tag 区分事件类型（子类可重写 getTag），msg 为附带文本，obj 为附带对象
 */
open class EventBean @JvmOverloads constructor(
    open val tag: String = "",
    val msg: String = "",
    val obj: Any? = null
)
