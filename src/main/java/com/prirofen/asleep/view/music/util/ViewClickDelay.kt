/*
 * Throttles view clicks through one shared record of the last clicked view's hashCode and click
 * time. A click on a different view always runs. A repeat click on the same view runs only after
 * more than SPACE_TIME ms, so it runs at 3001 ms but not at 3000.
 */
package com.prirofen.asleep.view.music.util

import android.view.View

/**
 * 控件点击在阈值内不会重复调用
 */
fun View.clickDelay(clickAction: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
            if (this@clickDelay.hashCode() != ViewClickDelay.hash) {
                ViewClickDelay.hash = this@clickDelay.hashCode()
                // Switching views resets the record, so alternating between two views is never
                // throttled.
                ViewClickDelay.lastClickTime = System.currentTimeMillis()
                clickAction.invoke()
            } else {
                if (System.currentTimeMillis() - ViewClickDelay.lastClickTime > ViewClickDelay.SPACE_TIME) {
                    ViewClickDelay.lastClickTime = System.currentTimeMillis()
                    clickAction.invoke()
                }
            }
        }
    })
}

object ViewClickDelay {
    var hash: Int = 0
    var lastClickTime: Long = 0
    var SPACE_TIME: Long = 3000 //控件点击的最小连续允许事件间隔阈值
}
