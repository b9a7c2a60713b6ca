/*
 * A foreground service keeps a partial wake lock while sleep monitoring runs. A single background
 * thread loops once a second while DataHelper reports isSleep. On each pass it brings
 * SleepActivity back whenever another package's task is on top, then calls DataHelper's sendAll.
 * Callers start it through startRealMonitorService. onCreate takes the wake lock, posts the
 * notification and then submits the loop, in that order. The loop stops by itself only when
 * isSleep turns false. onDestroy and onUnbind release the wake lock.
 */
package com.prirofen.asleep.sleepData

import android.app.ActivityManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.prirofen.asleep.view.monitor.SleepActivity
import com.prirofen.comm.service.acquirePartialWakeLock
import com.prirofen.comm.service.safeRelease

import java.util.concurrent.Executors

/**
 * 实时监测服务
 */
class RealMonitorService : Service() {

    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * One worker thread, and onCreate is the only place that submits work, so one headTask loop
     * runs per service instance.
     */
    private val executor by lazy {
        Executors.newSingleThreadExecutor()
    }

    private val builder by lazy {
        NotificationCompat.Builder(this, "ASLEEP_CHANNEL_ID")
            .setContentTitle("思音睡眠健康")
            .setContentText("思音睡眠健康正在运行...")
            .setPriority(NotificationCompat.PRIORITY_HIGH)
    }

    companion object {
        internal val TAG: String = RealMonitorService::class.java.simpleName

        @JvmStatic
        fun stopRealMonitorService(context: Context) {
            context.stopService(Intent(context, RealMonitorService::class.java))
        }

        @JvmStatic
        fun startRealMonitorService(context: Context) {
            val intent = Intent(context, RealMonitorService::class.java)
            // From Android O on, startForegroundService is required for this start. That in turn
            // obliges onCreate to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        const val REAL_MONITOR_SERVICE_ID: Int = 1233
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        wakeLock = acquirePartialWakeLock(this, wakeLock, TAG)
        // Posted before the loop is submitted, so the foreground contract of
        // startForegroundService is met first.
        startForeground(REAL_MONITOR_SERVICE_ID, builder.build())
        executor.execute(headTask())
    }

    override fun onUnbind(intent: Intent?): Boolean {
        release()
        safeRelease(wakeLock)
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        safeRelease(wakeLock)
    }

    fun release() {
        stopForeground(true)
    }

    /**
     * Reads the most recent task from getRunningTasks(1). Returns true only when that task's top
     * activity has a non-empty package name equal to this app's.
     */
    fun isRunningForeground(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val taskInfo = am.getRunningTasks(1)
        val componentInfo = taskInfo[0].topActivity!!
        val currentPackageName = componentInfo.packageName
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName == (context.packageName)
    }

    fun startActivityTool(context: Context) {
        val intent = Intent()
        intent.setClass(context, SleepActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    /**
     * isSleep is checked before every pass, so a pass lasts about one second plus the time sendAll
     * takes.
     */
    inner class headTask : Runnable {
        override fun run() {
            while (DataHelper.getInstance().isSleep) {
                // Checked on every iteration, so relaunches stop once the app is in the foreground.
                val isRunningForeground = isRunningForeground(this@RealMonitorService)
                if (!isRunningForeground) {
                    startActivityTool(this@RealMonitorService)
                }

                DataHelper.getInstance().sendAll()
                Thread.sleep(1000)
            }
        }
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        stopSelf()
    }
}
