/*
 * Receives the sleep reminder broadcast and, when a reminder time is stored, posts a reminder
 * event, opens the reminder screen and vibrates for one second.
 */
package com.prirofen.asleep.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prirofen.asleep.view.music.audio.AudioHelper;
import com.prirofen.asleep.view.sleepnotification.SleepNotifyEvent;
import com.prirofen.asleep.view.sleepnotification.SleepRemindReachActivity;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public class SleepRemindBroadcast extends BroadcastReceiver {
    public static final String SLEEP_REMIND = "sleep_remind";

    boolean vibrate;
    String time;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Sleep Remind action = " + intent.getAction());
        if(intent.getAction().equals(SLEEP_REMIND)){
            String remindTime = AudioHelper.getSleepRemind();
            Logger.d("智能提醒，到点了" + remindTime);
            if(!TextUtils.isEmpty(remindTime)){
                EventBus.getDefault().post(SleepNotifyEvent.Companion.getSleepRemindNotifyEvent(""));
                Intent i = new Intent(context, SleepRemindReachActivity.class);
                // NEW_TASK is required to start an activity from a receiver context, which is not
                // an activity. CLEAR_TOP reuses an existing instance in the task by removing the
                // activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                AlarmClockUtil.vibrate(context);
            }
        }
    }
}
