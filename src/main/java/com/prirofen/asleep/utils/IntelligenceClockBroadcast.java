/*
 * Receives the wake alarm broadcast and, when a wake time is stored and DataHelper's isSleep()
 * returns false, notifies the app through EventBus.
 */
package com.prirofen.asleep.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prirofen.asleep.sleepData.DataHelper;
import com.prirofen.asleep.view.music.audio.AudioHelper;
import com.prirofen.asleep.view.music.audio.event.AudioAwakeEvent;
import com.prirofen.asleep.view.sleepnotification.SleepNotifyEvent;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public class IntelligenceClockBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("alarm_clock")) {
            Logger.d("alarm_clock time reached!");
           String awakeTime = AudioHelper.getAwakeTime();
            Logger.d("智能唤醒，到点了" + awakeTime);
            // Both events reach only EventBus subscribers; an empty or null stored wake time, or
            // isSleep() returning true, makes this broadcast do nothing.
            if(!TextUtils.isEmpty(awakeTime) && !DataHelper.Companion.getInstance().isSleep()){
                EventBus.getDefault().post(SleepNotifyEvent.Companion.getSleepWakeNotifyEvent(""));
                EventBus.getDefault().post(new AudioAwakeEvent(awakeTime));
            }
        }
    }
}
