/*
 * Schedules and cancels two alarms through AlarmManager, a wake alarm and a sleep reminder, each
 * delivered as a broadcast to its own receiver. Scheduling caches the PendingIntent in a static
 * field for the matching cancel method, which otherwise rebuilds an equal one. calculateNextTime
 * turns an hour and minute into the next future epoch time, and vibrate buzzes for one second.
 */
package com.prirofen.asleep.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

import com.orhanobut.logger.Logger;

import java.util.Calendar;

/**
 * 设置闹钟工具类
 */

public class AlarmClockUtil {
    /**
     * Each request code keeps its PendingIntent distinct, and the cancel methods must reuse the
     * same code, receiver class and action to match it.
     */
    public static final int REQUEST_ALARM_ID = 1001;
    public static final int REQUEST_SLEEP_REMIND_ID = 1002;

    public static PendingIntent curPendingIntent = null;
    public static PendingIntent curSleepRemindPendingIntent = null;

    /**
     * 开始闹钟
     */
    public static void startIntelligenceClock(Context context, long alarmTime) {
        Intent i = new Intent(context, IntelligenceClockBroadcast.class);
        i.setAction("alarm_clock");
        i.putExtra("aiAwakeUp", alarmTime);
        // The wake time travels in the "aiAwakeUp" extra. FLAG_UPDATE_CURRENT replaces the extras
        // of an existing matching PendingIntent, and setting an alarm with a matching
        // PendingIntent replaces the earlier alarm, so a second call reschedules rather than
        // adding another alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_ALARM_ID,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        curPendingIntent = pi;
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire at the exact time even in
        // Doze; older versions fall back to set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
        }
        Logger.d("start PendingIntent:" + pi);
    }

    public static void startSleepRemindClock(Context context, long remindTime){
        Intent i = new Intent(context, SleepRemindBroadcast.class);
        i.setAction(SleepRemindBroadcast.SLEEP_REMIND);
        PendingIntent pi = PendingIntent.getBroadcast(context, REQUEST_SLEEP_REMIND_ID,
                i, PendingIntent.FLAG_UPDATE_CURRENT);
        curSleepRemindPendingIntent = pi;
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // From API 19 the reminder uses setExact, where plain set may be batched and delivered
        // late; unlike the wake alarm it is not marked allow-while-idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, remindTime, pi);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, remindTime, pi);
        }
    }

    /**
     * 取消闹钟
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(context, IntelligenceClockBroadcast.class);
        intent.setAction("alarm_clock");
        PendingIntent sender;
        // Fallback when no PendingIntent was cached in this process, for example after a restart;
        // getBroadcast with the same inputs returns one that matches the scheduled alarm.
        if(curPendingIntent == null){
            sender = PendingIntent.getBroadcast(context, REQUEST_ALARM_ID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            sender = curPendingIntent;
        }
        Logger.d("cancle PendingIntent:" + sender);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        curPendingIntent = null;
    }

    public static void cancelSleepRemind(Context context){
        Intent intent = new Intent(context, SleepRemindBroadcast.class);
        intent.setAction(SleepRemindBroadcast.SLEEP_REMIND);
        Logger.d("Cancel Sleep Remind", String.valueOf(REQUEST_SLEEP_REMIND_ID));
        PendingIntent sender;
        if(curSleepRemindPendingIntent == null){
            sender = PendingIntent.getBroadcast(context, REQUEST_SLEEP_REMIND_ID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            sender = curSleepRemindPendingIntent;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * 根据用户输入数据计算闹钟时间
     * @param hour 用户输入的小时数
     * @param minute 用户输入的分钟数
     */
    public static long calculateNextTime(int hour, int minute) {
        long currentTime = System.currentTimeMillis();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(currentTime);
        // 根据用户选择时间来设置Calendar的时间
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long alarmTime = c.getTimeInMillis();
        // 如果闹钟时间小于等于当前时间，表明需要设置的闹钟时间是在第二天的这一时刻
        if (alarmTime > currentTime) {
            return alarmTime;
        } else {
            c.add(Calendar.DAY_OF_MONTH, 1);
            return c.getTimeInMillis();
        }
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(1000);
    }
}
