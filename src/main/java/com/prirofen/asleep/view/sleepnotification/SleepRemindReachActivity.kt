/*
 * Screen shown when the sleep reminder is reached, built on AlarmClockWakeUpActivity with its own
 * view setup: a sleep-reminder header image and a close button that stops the audio.
 */
package com.prirofen.asleep.view.sleepnotification

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.prirofen.asleep.R
import com.prirofen.asleep.view.music.audio.AudioHelper

class SleepRemindReachActivity :AlarmClockWakeUpActivity (){


    override fun initViewControls() {
        val headImage: ImageView = findViewById(R.id.iv_alram_clock)
        val wakeImage: Drawable? = ContextCompat.getDrawable(this, R.mipmap.ic_sleep_remainder)
        headImage.setImageDrawable(wakeImage)


        //停止铃声
        findViewById<TextView>(R.id.tv_close_clock).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clears AudioHelper's awake time with an empty string before stopping playback
                // and closing the screen.
                AudioHelper.setAwakeTime("");
                //停止播放
                AudioHelper.stopAudio()
               finish()
            }
        })
    }

}
