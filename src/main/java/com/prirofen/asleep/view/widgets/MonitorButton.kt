/*
 * A View that only stores the type (1 by default) and status (0 by default) passed to setButton,
 * and overrides none of View's drawing.
 */
package com.prirofen.asleep.view.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.prirofen.asleep.R

/**
 * @Classname MonitorButton
 */
class MonitorButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    style: Int = R.attr.buttonStyle
) :
    View(context, attrs, style) {
    private var type = 1
    private var status = 0

    /** 设置button 的状态 */
    fun setButton(type: Int, status: Int) {
        this.type = type
        this.status = status
    }
}
