/*
 * Keeps a sleep session running in the foreground: each start command holds a partial wake lock,
 * posts an ongoing notification and schedules a timer aligned to the next whole minute. Every
 * minute the timer thread sends message 1 to the handler, which on the handler's thread rewrites
 * the notification with the time slept since Constant.SLEEP_START_TIME and then checks whether the
 * stored awake-music time falls in the current minute, posting two EventBus events if so. The
 * shared builder field ties these together, so initNotification must run before any update. On
 * destroy, audio and BLE links are stopped, and cancelNotify cancels the timer, drops the
 * notification and releases the wake lock.
 */
package com.prirofen.asleep.view.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lanlavan.libble.HNBleManager;
import com.prirofen.asleep.R;
import com.prirofen.asleep.view.monitor.SleepActivity;
import com.prirofen.asleep.view.music.audio.AudioHelper;
import com.prirofen.asleep.view.music.audio.event.AudioAwakeEvent;
import com.prirofen.asleep.view.music.util.Constant;
import com.prirofen.asleep.view.music.util.DateTimeUtil;
import com.prirofen.asleep.view.music.util.LogUtils;
import com.prirofen.asleep.view.sleepnotification.SleepNotifyEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ForegroundService extends Service {

    private static final String TAG = ForegroundService.class.getSimpleName();
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private NotificationManager mNotificationManager;
    private Notification.Builder builder;
    private Notification mNotification;

    private String PUSH_CHANNEL_ID = "SLEEP";
    private String PUSH_CHANNEL_NAME = "HN";

    private Timer timer;
    private TimerTask timerTask;
    private long delay = 1000;

    private String sleepCountTime = "";


    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the service;
     * the timer posts here so that notification changes happen off the timer thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateNotification(0);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //唤醒锁
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        }
        if (mWakeLock == null) {
            mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            mWakeLock.setReferenceCounted(false);
        }
        // This acquires again on every start command. The wake lock is not reference-counted, so
        // the one release in onDestroy lets it go however many start commands came.
        mWakeLock.acquire();
        // Milliseconds left until the next whole minute, so ticks land near minute boundaries: at
        // 15 000 ms past the minute, 60 000 - 15 000 gives 45 000; exactly on the boundary the
        // remainder is 0 and the wait is a full 60 000.
        delay = 60 * 1000 - System.currentTimeMillis() % (60 * 1000);
        LogUtils.instance().logI("AwakenService", "delay = " + delay);
        // A cancelled Timer cannot be rescheduled and a TimerTask cannot be scheduled twice, so
        // both are cancelled and nulled here to let startTask build fresh ones on a repeated start
        // command.
        stopTimer();
        initNotification();
        startTask();
        // If the system kills the process, the service is recreated and this method runs again,
        // with a null intent, which is never read here.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
        AudioHelper.stopAudio();
        HNBleManager.getMANGER().disconnectAll();
        sleepCountTime = "";
        cancelNotify();
        stopSelf();

        super.onDestroy();
    }

    /**
     * Builds the notification once per start command and promotes the service to the foreground;
     * updateNotification later reuses the builder and the same id 273 so the same notification is
     * replaced, not duplicated.
     */
    private void initNotification() {
        Intent launchIntent = new Intent(this, SleepActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "com.prirofen.asleep.notify";
            String channelName = "Channel One";
            // Minimum importance, with lights, vibration and sound switched off below; the later
            // enableLights(false) overrides the earlier enableLights(true).
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_MIN);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true); //显示logo
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //设置锁屏显示
            channel.enableLights(false); //闪光
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null); //去掉声音
            mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(channel);
            builder = new Notification.Builder(this).setChannelId(channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setTicker("思音睡眠健康")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("思音舒眠仪数据正在记录中，请勿关闭应用")
                .setContentText("您已开始睡眠")
                .setWhen(System.currentTimeMillis())
                .setDefaults(8)
                .setVibrate(null)
                .setVibrate(new long[]{0})
                .setSound(null);
        mNotification = builder.build();
        startForeground(273, mNotification);
    }


    /**
     * 更新消息
     */
    private void updateNotification(int startTime) {
        // Elapsed sleep is found by formatting both timestamps to strings and asking DateTimeUtil
        // for the interval between them, which is then turned into display text.
        String start = DateTimeUtil.formatDateTime(Constant.SLEEP_START_TIME);
        String curr = DateTimeUtil.formatDateTime(System.currentTimeMillis());
        LogUtils.instance().logI("ForegroundService", "start = " + start + ", curr =" + curr);
        long min = DateTimeUtil.getInterval(start, curr);
        sleepCountTime = DateTimeUtil.minToTime(min);
        builder.setContentText("您已睡眠：" + sleepCountTime)
                .setOngoing(false)
                .setVibrate(null)
                .setVibrate(new long[]{0})
                .setSound(null);
        mNotification = builder.build();
        // Calling startForeground again with the same id re-posts the notification with the new
        // text.
        startForeground(273, mNotification);
        checkAwaken();
    }

    /**
     * Does nothing while no awake-music time is stored (empty string). Otherwise it compares
     * minute-level strings of the stored time and the current time, so a match fires on the tick
     * whose minute equals the stored one; both strings must share one format for equals to
     * succeed.
     */
    private void checkAwaken() {

        if (!TextUtils.isEmpty(AudioHelper.getAwakeMusicTime())) {
            long awakeTime = DateTimeUtil.stringParserLong(AudioHelper.getAwakeMusicTime());
            LogUtils.instance().logI("AwakenService", "getAwakeMusicTime = " + AudioHelper.getAwakeMusicTime());
            long currTime = System.currentTimeMillis();
            String awakeMinute = DateTimeUtil.getYMDHM(awakeTime);
            String currMinute = DateTimeUtil.getCurrentDate();
            LogUtils.instance().logI("AwakenService", "_startTime =" + awakeMinute + ",_currTime=" + currMinute);
            if (awakeMinute.equals(currMinute)) {
                startAlarmActivity();
            }
        }
    }


    /**
     * Called from onDestroy: stops the timer, removes the foreground notification and clears the
     * builder, so a later updateNotification needs initNotification to run first.
     */
    public void cancelNotify() {
        stopTimer();
        if (builder != null || mNotification != null) {
            stopForeground(true);
            builder = null;
            mNotification = null;
        }
        mWakeLock.release();
    }


    private void startTask() {
        if (timer == null) {
            // A daemon timer thread, so it does not keep the JVM alive on its own.
            timer = new Timer(true);
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        if (timer != null && timerTask != null) {
            // schedule with a period uses fixed-delay timing: each run is timed from the previous
            // one, so late runs shift the later ones.
            timer.schedule(timerTask, delay, 60 * 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }


    /**
     * 智能闹钟响铃
     */
    private void startAlarmActivity() {
        // Reads the separate intelligent-clock time, which travels in the second event; the first
        // event carries an empty string.
        String awakeTime = AudioHelper.getAwakeTime();
        EventBus.getDefault().post(SleepNotifyEvent.Companion.getSleepWakeNotifyEvent(""));

        EventBus.getDefault().post(new AudioAwakeEvent(awakeTime));
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the app's task stops the service, which leads to onDestroy and its cleanup.
        super.onTaskRemoved(rootIntent);
        this.stopSelf();
    }
}
