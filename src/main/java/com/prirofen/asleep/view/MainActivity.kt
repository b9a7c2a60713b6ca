/*
 * Main screen host that sets up a transparent status bar, toolbar, navigation and side drawer, and
 * loads the user's bound devices into DataHelper's slots. It subscribes on the main thread to
 * EventBus audio events, which start data collection, send server requests for wake-up or
 * sleep-aid music, and fall back to local music when needed. Network and repository calls run in
 * GlobalScope coroutines, and results are switched back to Main before they touch audio state.
 * Registration happens in onCreate and unregistration in onDestroy, which also stops audio,
 * disconnects all BLE devices and resets both request counters.
 */
package com.prirofen.asleep.view

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lanlavan.libble.HNBleManager
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CHEST_TYPE
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.DISCONNECT
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.sleepData.HAND_TYPE
import com.prirofen.asleep.sleepData.HEAD_TYPE
import com.prirofen.asleep.sleepData.LF_TYPE
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.message.MessageListActivity
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.audio.event.AudioAwakeEvent
import com.prirofen.asleep.view.music.audio.event.AudioAwakeMusicEvent
import com.prirofen.asleep.view.music.audio.event.AudioHelpSleepMusicEvent
import com.prirofen.asleep.view.music.audio.event.AudioRequestEvent
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.util.Constant
import com.prirofen.asleep.view.music.repository.MusicRepository
import com.prirofen.asleep.view.music.util.DateTimeUtil
import com.prirofen.asleep.view.music.util.LogUtils
import com.prirofen.asleep.view.music.util.MusicLogFile
import com.prirofen.asleep.view.music.viewmodel.MusicViewModel
import com.prirofen.asleep.view.sleepnotification.AlarmClockWakeUpActivity
import com.prirofen.asleep.view.sleepnotification.SleepRemindViewModel
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.repository.BluetoothDeviceRepository
import com.prirofen.comm.repository.UserRepository
import com.orhanobut.logger.Logger
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class MainActivity : BaseActivity() {
    private val musicViewModel: MusicViewModel by viewModels()
    private val sleepRemindViewModel: SleepRemindViewModel by viewModels()
    private lateinit var navController: NavController
    private var appBarConfiguration: AppBarConfiguration? =  null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the hidden status bar colour is cleared before the base
        // class sets up the window.
        removeGrayStatusBar()
        super.onCreate(savedInstanceState)
        // Must stay paired with the unregister in onDestroy; the Subscribe handlers below only
        // receive events while this registration is active.
        EventBus.getDefault().register(this)
        //透明状态栏，背景覆盖状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = window.decorView
            // Lays content out under the status bar, and the transparent colour on the next line
            // lets the page background show through it.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayUseLogoEnabled(false)
        title = ""

        navController = findNavController(R.id.nav_host_fragment)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_return)
        // Reapplies the return icon on every destination change, so the same icon is kept after
        // each navigation.
        navController.addOnDestinationChangedListener { _, _, _ ->
            findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ic_return)
        }
        initDrawer()

        //查询已绑定的设备，按设备名称区分类型
        GlobalScope.launch {
            // Runs off the main thread in GlobalScope, which is not tied to this activity, so the
            // device slots may be filled after the UI is already showing.
            val result = BluetoothDeviceRepository.queryDevices()
            if (result.isOk()) {
                result.data?.let { devices ->
                    for (device in devices) {
                        // Checks run in order, so a name matching more than one tag goes only to
                        // the first matching slot; a later device with the same tag overwrites the
                        // earlier one. Every slot starts with a null first argument and DISCONNECT
                        // status, and only the name and MAC come from the repository.
                        if (device.deviceName?.contains("EEG")!!) {
                            DataHelper.instance.headDev = HNBleDevice(null, device.deviceName, device.equipmentMac, DISCONNECT, HEAD_TYPE)
                        } else if (device.deviceName?.contains("ECG")!!) {
                            DataHelper.instance.chestDev = HNBleDevice(null, device.deviceName, device.equipmentMac, DISCONNECT, CHEST_TYPE)
                        } else if (device.deviceName?.contains("WCH")!!) {
                            DataHelper.instance.handDev = HNBleDevice(null, device.deviceName, device.equipmentMac, DISCONNECT, HAND_TYPE)
                        } else if (device.deviceName?.contains("CES")!!) {
                            DataHelper.instance.lfDev = HNBleDevice(null, device.deviceName, device.equipmentMac, DISCONNECT, LF_TYPE)
                        }
                    }
                }
            }
        }
        // Called after the drawer and device lookup are started; the lookup does not block these
        // calls.
        initBugly()
        judgePage()
        ignoreBatteryOptimization()
    }

    /**
     * Sets the crash report user id twice: at once with whatever USER_PHONE already holds, then
     * again once the remote user info returns.
     */
    private fun initBugly() {
        GlobalScope.launch {
            UserRepository.getUserInfoFromRemote().run {
                if (isOk()) {
                    // A null phone number becomes an empty string, so the user id is never set to
                    // null.
                    Constant.USER_PHONE = data?.phoneNumber ?: ""
                    CrashReport.setUserId(Constant.USER_PHONE)
                }
            }
        }
        CrashReport.setUserId(Constant.USER_PHONE)
        Beta.checkUpgrade(false, true)
    }

    /**
     * On API 24 and above, writes 0 (fully transparent) into a hidden DecorView field through
     * reflection; any failure, such as a missing field, is caught and ignored.
     */
    private fun removeGrayStatusBar() {
        // 解决7.0 背景上面有一条没遮挡住的浅灰色
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                @Suppress("SpellCheckingInspection")
                val mSemiTransparentStatusBarColorField =
                    Class.forName("com.android.internal.policy.DecorView").getDeclaredField(
                        "mSemiTransparentStatusBarColor"
                    )
                mSemiTransparentStatusBarColorField.isAccessible = true
                mSemiTransparentStatusBarColorField.setInt(window.decorView, 0x00000000)
            } catch (e: Exception) {
            }
        }
    }

    override fun onBackPressed() {
        // Only the nav_main destination needs a double press to exit; every other destination uses
        // the default back behaviour.
        when (navController.currentDestination?.id) {
            R.id.nav_main -> {
                //首页返回键 退出app
                if ((System.currentTimeMillis() - exitTime) > 2000L) {
                    // Example: exitTime starts at 0, so the first press at 10000 ms gives a gap
                    // over 2000, shows the toast and stores 10000; a second press at 11500 gives a
                    // gap of 1500 and finishes every activity.
                    ToastUtils.showShort("再按一次退出")
                    exitTime = System.currentTimeMillis()
                } else {
                    finish()
                    ActivityUtils.finishAllActivities()
                }
            }
            else -> super.onBackPressed()
        }
    }

    /**
     * Sets the toolbar title text; if the layout has no tv_title view, nothing happens.
     */
    fun setCustTitle(title: String) {
        findViewById<TextView>(R.id.tv_title)?.text = title
    }


    /**
     * Starts the package's default launch activity.
     */
    private fun showActivity(packageName: String) {
        startActivity(packageManager.getLaunchIntentForPackage(packageName))
    }

    /**
     * Builds an explicit component intent and adds NEW_TASK before starting it.
     */
    private fun showActivity(packageName: String, activityDir: String) {
        val intent = Intent()
        intent.component = ComponentName(packageName, activityDir)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }


    /**
     * Time of the last back press on nav_main, used for the two-second exit window.
     */
    private var exitTime = 0L

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioAwakeEvent(event: AudioAwakeEvent) {
        LogUtils.instance().logI("okhttp,onAudioAwakeEvent")
        // The value returned by getTimeInterval is not used here.
        DateTimeUtil.getTimeInterval(event.awakeTime)
        //必须连接，且处于睡眠中
        if(DataHelper.instance.headDev?.mac == null || DataHelper.instance.headDev?.status != CONNECTED || !DataHelper.instance.isSleep){
            ToastUtils.showShort("监测设备未连接，无法推荐脑波音乐")
            return
        }
        LogUtils.instance().logI("okhttp,启动脑波文件")
        MusicLogFile.writeLog("唤醒音乐请求生成脑波数据","开始收集脑波数据")
        // Runs only when the head device has a MAC, is CONNECTED and DataHelper reports sleep;
        // local wake-up music then plays at once while the data is collected, so sound starts
        // before any server reply.
        DataHelper.instance.startSaveDataForMusic(2)
        playLocalAwakenMusic()

        //跳转
        startAwakenActivity()
    }

    /**
     * Handles a data file that is ready for a wake-up music request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioAwakeMusicEvent(event: AudioAwakeMusicEvent) {
        LogUtils.instance().logI("okhttp,onAudioAwakeMusicEvent")
        // Increased before the request, so the first request of a session sends require_num "1".
        MusicConstant.awakenMusic_requestTimes++
        LogUtils.instance().logI("okhttp,getPushMusicType${AudioHelper.getPushMusicType()}")

        MusicLogFile.writeLog("唤醒音乐请求服务器", "2分30秒的脑波数据已经生成")
        GlobalScope.launch(Dispatchers.IO) {
            val awakeTime = AudioHelper.getAwakeMusicTime()//当前时间
            val musicParams = mapOf(
                "awaken_time" to awakeTime,
                "require_num" to MusicConstant.awakenMusic_requestTimes.toString(),
                "music_type" to "3"
            )
            // The recorded data file built from the event's path is sent as the multipart "file"
            // part.
            val data = mapOf("file" to File(event.filePath.toString()))

            var result = MusicRepository.getAwakeMusicByBrainFile(data, musicParams)
            withContext(Dispatchers.Main) {
                // When the result is OK but its data is null, neither branch runs, so local music
                // is not started again.
                if (result.isOk()) {
                    if (result.data != null) {
                        val audio = result.data
                        // A successful server track turns off further requests and replaces what
                        // is playing through initPushMusic.
                        AudioController.isNeedRequest = false
                        AudioHelper.initPushMusic(audio)
                        MusicLogFile.writeLog("唤醒音乐请求成功", "sleepStage = ${audio?.sleepStage}, musicName = ${audio?.musicName}, musicUrl = ${audio?.musicPath}")
                    }
                } else {
                    // On failure, local wake-up music is queued again through the same
                    // initPushMusic path.
                    MusicLogFile.writeLog("唤醒音乐请求失败", "播放本地音乐")
                    playLocalAwakenMusic()
                }
            }
        }
    }

    //启动唤醒闹钟Activity
    private fun startAwakenActivity(){
        var intent = Intent(this, AlarmClockWakeUpActivity::class.java)
        // CLEAR_TOP with NEW_TASK reuses an existing wake-up screen and clears anything above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioHelpSleepMusicEvent(event: AudioHelpSleepMusicEvent) {
        LogUtils.instance().logI("okhttp,onHelpMusicData")
        // The counter goes up even when the push check below blocks the request.
        MusicConstant.helpMusic_requestTimes++
        MusicLogFile.writeLog("助眠音乐请求服务器", "2分30秒的脑波数据已经生成")
        val musicParams = mapOf(
            "require_num" to MusicConstant.helpMusic_requestTimes.toString(),
            "music_type" to "3"
        )
        // No request is sent unless AudioHelper reports that push music is wanted.
        val data = mapOf("file" to File(event.filePath.toString()))
        //是否发送推送音乐请求
        if(AudioHelper.getPushMusicType()){
            GlobalScope.launch(Dispatchers.IO) {
                val result = MusicRepository.getHelpMusicByBrainFile(data, musicParams)
                withContext(Dispatchers.Main) {
                    // Only the data is checked, not isOk; a missing body counts as failure and
                    // only writes a log line.
                    if (result.data != null) {
                        val audio = result.data
                        // Stage "W" keeps requests on and plays the returned track; any other
                        // stage turns requests off and stops audio.
                        if (audio?.sleepStage == "W") {
                            AudioController.isNeedRequest = true
                            AudioHelper.initPushMusic(audio)
                        } else {
                           //如果为其他阶段则直接关闭音乐
                            AudioController.isNeedRequest = false
                            AudioHelper.stopAudio()
                        }
                        LogUtils.instance().logI("okhttp,audio = ${result.data}")
                        MusicLogFile.writeLog("助眠音乐请求成功", "sleepStage = ${audio?.sleepStage}, musicName = ${audio?.musicName}, musicUrl = ${audio?.musicPath ?: null}")
                    } else {
                        MusicLogFile.writeLog("助眠音乐请求失败", "")
                    }
                }
            }
        }
    }

    /**
     * Only starts data collection with mode 1; the help-sleep handler above picks up the resulting
     * file event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAudioRequestEvent(event: AudioRequestEvent) {

        //触发采集脑波
        DataHelper.instance.startSaveDataForMusic(1)

    }

    /**
     * Builds the comma-joined string "0,1,2,…,29999", which holds 30000 values.
     */
    private fun initMockAwakenData(): String {
        var buffer = StringBuffer("0")
        for (i in 1..29999) {
            buffer.append(",$i")
        }
        return buffer.toString()
    }

    /**
     * 播放本地唤醒音乐
     */
    fun playLocalAwakenMusic(){
        MusicLogFile.writeLog("播放本地唤醒音乐","播放中...")
        // Local track marked with author "assets" and an empty path, passed to the same
        // initPushMusic call as server tracks.
        var awakeAudio = AudioBean().apply {
            author = "assets"
            musicPath = ""
            musicImg =""
            musicName = "aries_sad"
            volume = "30,40,50"
            frequency = "3"
        }
        AudioHelper.initPushMusic(awakeAudio)
    }

    /**
     * Unregistering stops events reaching a destroyed activity; resetting both counters makes the
     * next session's first request send "1" again.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        AudioHelper.stopAudio()
        // Disconnects every BLE connection the manager holds, not only the devices loaded in
        // onCreate.
        HNBleManager.getMANGER().disconnectAll()
        MusicConstant.awakenMusic_requestTimes=0
        MusicConstant.helpMusic_requestTimes=0
    }

    /**
     * Layout that BaseActivity inflates; it must contain toolbar, nav_host_fragment, drawer_layout
     * and, optionally, tv_title.
     */
    override fun getLayoutRes(): Int {
        return R.layout.act_main_layout
    }

    /**
     * 获取消息推送
     */
    fun judgePage(){
        // Only intent extras are read; with no extras nothing happens.
        val arg: Bundle? = intent.extras
        arg?.let {
            val pageNum = arg.getInt("page_number", 0)
            Logger.d("MainActivity pageNum:${pageNum}")
            // page_number defaults to 0; only 4096 opens the message list above this screen, and
            // other values are ignored.
            when(pageNum){
                4096->{
                    startActivity(Intent(this, MessageListActivity::class.java))
                }
            }
        }
    }

    /**
     * 忽略电池优化
     */
    @SuppressLint("BatteryLife")
    fun ignoreBatteryOptimization() {
        // Runs on every onCreate from API 23 on, so the system dialog appears again each launch
        // until the app is whitelisted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            var hasIgnored = powerManager.isIgnoringBatteryOptimizations(packageName)
            //  判断当前APP是否有加入电池优化的白名单，如果没有，弹出加入电池优化的白名单的设置对话框。
            if (!hasIgnored) {
                // This action needs the package URI to target this app.
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        }
    }

    /**
     * true opens the drawer and false closes it.
     */
    fun openDrawer(isOpen:Boolean){
        if(isOpen){
            findViewById<DrawerLayout>(R.id.drawer_layout).open()
        }else{
            findViewById<DrawerLayout>(R.id.drawer_layout).close()
        }
    }

    /**
     * Of the four callbacks, only opening does anything.
     */
    private fun initDrawer() {
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(
            object : DrawerLayout.DrawerListener {
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

                }
                // Reloads the collected-music and bound-device counts each time the drawer opens,
                // so the drawer shows current numbers.
                override fun onDrawerOpened(drawerView: View) {
                    musicViewModel.loadMusicCollectCounts()
                    sleepRemindViewModel.loadDeviceBindCount()
                }
                override fun onDrawerClosed(drawerView: View) {

                }
                override fun onDrawerStateChanged(newState: Int) {

                }
            }
        )
    }
}
