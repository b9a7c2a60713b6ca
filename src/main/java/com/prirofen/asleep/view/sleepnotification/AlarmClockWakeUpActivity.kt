/*
 * Screen shown when an alarm goes off. When it is created, it sets window flags so it appears over
 * the lock screen, turns the screen on and keeps it on. Its close button clears both AudioHelper
 * wake times, stops playback and finishes the activity.
 */
package com.prirofen.asleep.view.sleepnotification

import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.audio.AudioHelper

open class AlarmClockWakeUpActivity : BaseActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.act_alram_clock_wake_up
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
            // Added right after super.onCreate, so the flags take effect while this window is
            // shown.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )

    }

    override fun initViewControls() {
        val tvCloseClock = findViewById<TextView>(R.id.tv_close_clock)
        tvCloseClock.setOnClickListener {
            AudioHelper.setAwakeTime("");
            AudioHelper.setAwakeMusicTime("");
            AudioHelper.stopAudio()
            finish()
        }
    }

}
