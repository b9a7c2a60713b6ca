/*
 * Sets up app-wide services when the process starts: audio helper, push, the upload notification
 * channel and upload service, a cached login token and Bugly's crash and upgrade handling.
 * createNotificationChannel runs before UploadServiceConfig.initialize because both use the same
 * channel ID. The companion property holds this instance so other code can get a Context, as the
 * chart classes do for colors. The app also listens on EventBus for token expiry, closes every
 * activity and opens the login screen; registration happens in onCreate and unregistration in
 * onTerminate.
 */
package com.prirofen.asleep

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import androidx.annotation.RequiresApi
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.ActivityUtils
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.comm.BaseApplication
import com.prirofen.comm.net.TokenExpireEvent
import com.prirofen.comm.repository.TokenRepository
import com.orhanobut.logger.Logger
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import kotlinx.coroutines.runBlocking
import net.gotev.uploadservice.UploadServiceConfig
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ASleepApplication : BaseApplication() {
    companion object {
        /**
         * Channel ID shared by the channel created below and the upload service config, so both
         * refer to the same channel.
         */
        const val notificationChannelID: String = "uploadChannel"
        /**
         * Assigned at the start of onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var aSleepApplication: Application
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // NotificationChannel exists only from API 26 (O), so the runtime check guards the call
        // even though the method is annotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the upload notification without sound.
            val channel =
                NotificationChannel(
                    notificationChannelID,
                    "数据正在同步中",
                    NotificationManager.IMPORTANCE_LOW
                )
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

    }

    @RequiresApi(Build.VERSION_CODES.O)
    override fun onCreate() {
        super.onCreate()
        // Assigned before the other init calls so anything they trigger can already use the static
        // application reference.
        aSleepApplication = this
        AudioHelper.init(this)
        JPushInterface.init(this)
        //创建通知channel
        createNotificationChannel()
        //upload service 初始化
        UploadServiceConfig.initialize(this, notificationChannelID, false)
        // Blocks the main thread until the cached token is loaded, so the token is ready before
        // any activity makes a network request.
        runBlocking {
            TokenRepository.getCacheToken()
        }
        initBugly()
        // Registration is needed for onReceiveTokenExpireEvent to be called; it has to be paired
        // with the unregister in onTerminate.
        EventBus.getDefault().register(this)
        Logger.d("ASleepApplication LifeCycle onCreate:" + this::class.simpleName)
    }

    private fun initBugly() {
        Beta.autoInit = true    // 自动初始化开关
        Beta.autoCheckUpgrade = true   // 是否自动检查版本更新。true：SDK初始化时自动检查升级；false：不会自动检查升级，需调用接口 Beta.checkUpgrade(boolean isManual,boolean isSilence)手动检查升级。
        // 3 * 1000 gives a 3000 ms delay before the upgrade module starts.
        Beta.initDelay = (3 * 1000).toLong() // 设置初始化延迟，单位：ms, 请在init()之前调用。
        Beta.largeIconId = R.mipmap.ic_launcher  // 设置通知栏大图标，为drawable下的资源ID。
        Beta.smallIconId = R.mipmap.ic_launcher// 设置通知栏小图标，为drawable下的资源ID。
        Beta.defaultBannerId = R.mipmap.ic_launcher  // 设置更新弹窗默认展示的banner，为drawable下的资源ID。
        Beta.storageDir = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);  //  设置sd卡的Download为更新资源保存目录；后续更新资源会保存在此目录，需要在manifest中添加WRITE_EXTERNAL_STORAGE权限；

        Beta.showInterruptedStrategy = false   // 是否显示弹窗中的apk信息。true：显示；false：不显示。
        Beta.canShowUpgradeActs.add(MainActivity::class.java)    // 设置可以显示弹窗的Activity，默认情况下所有Activity都可以显示更新弹窗；此处只允许MainActivity显示
        // All Beta settings above must be set before this call, because they are read when Bugly
        // starts.
        Bugly.init(applicationContext, "BUGLY_APP_ID", true)    // 初始化bugly
    }

    override fun onTerminate() {
        super.onTerminate()
        EventBus.getDefault().unregister(this)
        AudioController.getInstance().let {
            // Audio is stopped only if the controller reports that playback was started.
            if (it.isStartState) {
                AudioHelper.stopAudio()
            }
        }
        Logger.d("ASleepApplication LifeCycle onTerminate:" + this::class.simpleName)
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, whatever thread posted it, so
     * finishing activities and starting one is allowed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenExpireEvent(tokenExpireEvent: TokenExpireEvent) {
        Logger.d("receive token expire event")
        // 关闭所有页面
        ActivityUtils.finishAllActivities()
        // 去登录
        val intent = Intent(this, LoginRegisterActiviy::class.java)
        // NEW_TASK is required because the activity is started from the Application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }
}
