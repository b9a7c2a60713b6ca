/*
 * Application subclass that publishes itself through a static field. At startup it sets up crash
 * logging, the logger, the Retrofit base URL and the database, and registers a high-importance
 * notification channel, in that order.
 */
package com.prirofen.comm

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

import com.blankj.utilcode.util.CrashUtils
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.net.UrlConfig
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

open class BaseApplication : Application() {
    companion object {
        const val ASLEEP_CHANNEL_ID = "ASLEEP_CHANNEL_ID"
        /**
         * lateinit, so reading it before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var baseApplication: Application
    }
    override fun onCreate() {
        super.onCreate()
        // Assigned before the init calls, so it is already set if any of them reads it.
        baseApplication = this
        initCrashLog()
        initLogger()
        initRetrofit()
        initDb()
        createASleepNotificationChannel()
    }

    /**
     * 创建通道
     */
    private fun createASleepNotificationChannel() {
        // Notification channels exist only from API 26 (O); on older versions no channel is
        // created and notifications need no channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //其次把这个渠道内容填写进去
            val channel = NotificationChannel(ASLEEP_CHANNEL_ID,
                "思音睡眠",
                NotificationManager.IMPORTANCE_HIGH)
            channel.description = "思音睡眠正在运行..."
            //最后在notificationmanager中创建该通知渠道
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose ID already exists does not duplicate it, so running this on
            // every start is fine.
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * 初始化Retrofit
     */
    private fun initRetrofit() {
        //配置RetrofitClient
        RetrofitClientInstance.baseUrl = UrlConfig.serverUrl
    }

    private fun initLogger(){
        Logger.addLogAdapter(object : AndroidLogAdapter(){
            // Returning true for every priority and tag makes the adapter print all log levels in
            // every build type.
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return true
            }
        })
    }

    private fun initCrashLog(){
        CrashUtils.init()
    }

    /**
     * 初始化数据库
     */
    private fun initDb(){
        DataBaseSingleton.initDataBase()
    }

}
