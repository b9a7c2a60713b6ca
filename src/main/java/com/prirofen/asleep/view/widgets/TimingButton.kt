package com.prirofen.asleep.view.widgets

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * SMS code button: start() disables it for 60 s and shows the seconds left, then the original text
 * comes back and it is enabled again.
 */
class TimingButton : AppCompatButton {
    private var timer: CountDownTimer? = null
    private var normalText: CharSequence? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr)

    fun start() {
        if (timer != null) return
        normalText = text
        isEnabled = false
        timer = object : CountDownTimer(60_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        if (timer != null) reset()
    }

    private fun reset() {
        timer = null
        text = normalText
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
