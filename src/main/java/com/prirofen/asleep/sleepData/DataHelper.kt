/*
 * Acts as the single hub between the BLE manager and the sleep screens: it receives raw
 * notifications from the head, chest and LF devices and sends command bytes back. Head and chest
 * notifications arrive in fragments, which are joined into frames that start with 0x55 0xAA and
 * whose length comes from bytes 3–4. The shared isSleep flag picks the path for each frame.
 * Outside a session, frames only feed the wear-check counters, which the thread started by
 * startCheck reports through the main-thread handler. After startSleep, and once sendAll or a
 * handler message clears isFirstData, frames are parsed into hr, ox, te, pt and br and written to
 * per-session files. The DP methods build commands for the LF device and send them through
 * sendMessage, which picks an old or new format from dpType.
 */
package com.prirofen.asleep.sleepData

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.IBTObserver
import com.lanlavan.libble.Utils
import com.lanlavan.libble.data.BleDevice
import com.lanlavan.libble.utils.HexUtil
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.utils.JinzhiUtils
import com.prirofen.asleep.view.mine.util.FileUtils
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.asleep.view.music.ForegroundService
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.event.AudioAwakeMusicEvent
import com.prirofen.asleep.view.music.audio.event.AudioHelpSleepMusicEvent
import com.prirofen.asleep.view.music.util.Constant
import com.prirofen.asleep.view.music.util.LogUtils
import com.prirofen.asleep.view.music.util.MusicLogFile
import com.prirofen.comm.BaseApplication
import com.prirofen.comm.bean.AudioBean
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Singleton with a private constructor, reached through the companion's lazy instance. Its init
 * block registers it with HNBleManager, so the first access to instance is what wires up every BLE
 * callback below.
 */
class DataHelper private constructor() : HNBleManager.SleepDataListener, IBTObserver {
    /**
     * Fetched on first use; the init block touches it, so it is resolved while the singleton is
     * built.
     */
    private val ble: HNBleManager by lazy {
        HNBleManager.getMANGER()
    }

    /**
     * Each command is turned from its hex text into bytes once, on first use, by
     * Utils.HexCommandtoByte. Head commands go out through send2Head.
     */
    private val DISABLE_CMD: ByteArray by lazy {
        //关闭测量指令
        Utils.HexCommandtoByte("A5 5A 01 00 f2")
    }
    private val ENABLE_CMD: ByteArray by lazy {
        //开启测量指令
        Utils.HexCommandtoByte("A5 5A 01 00 f1")
    }
    /**
     * Sent after each round of the wear check, by every sendAll call and by MSG_EEG_START.
     */
    private val EEG_COMBINE: ByteArray by lazy {
        //切换指令
        Utils.HexCommandtoByte("A5 5A 04")
    }
    /**
     * Sent on MSG_EEG_GET_EEG, and each send is logged to sendFile.
     */
    private val EEG_CMD: ByteArray by lazy {
        //读取脑电指令
        Utils.HexCommandtoByte("A5 5A 01 00 00 02")
    }
    private val EW_CMD: ByteArray by lazy {
        //环温指令
        Utils.HexCommandtoByte("A5 5A 01 00 00 fc")
    }
    private val TLY_CMD: ByteArray by lazy {
        Utils.HexCommandtoByte("A5 5A 01 00 00 f4")
    }
    private val XLXY_CMD: ByteArray by lazy {
        //心率血氧指令
        Utils.HexCommandtoByte("A5 5A 01 00 00 f8")
    }
    /**
     * Sent on MSG_EEG_FIRST, which also lets session frames through right away.
     */
    private val HEAD_DL_CMD: ByteArray by lazy {
        //头带电量
        Utils.HexCommandtoByte("A5 5A 01 00 00 ef")
    }
    /**
     * Sent by turnOffEEG and on MSG_START_CHECK.
     */
    private val OFF_CMD: ByteArray by lazy {
        //脑电关机指令
        Utils.HexCommandtoByte("A5 5A 01 00 00 ED")
    }
    private val ECG_CMD: ByteArray by lazy {
        //胸带心跳指令
        Utils.HexCommandtoByte("A5 5A 02 00 00 f0")
    }
    private val JSD_CMD: ByteArray by lazy {
        //胸贴加速度指令
        Utils.HexCommandtoByte("A5 5A 02 00 00 e4")
    }
    private val HX_CMD: ByteArray by lazy {
        //胸贴呼吸指令
        Utils.HexCommandtoByte("A5 5A 02 00 00 ec")
    }
    private val DL_CMD: ByteArray by lazy {
        //胸带电量
        Utils.HexCommandtoByte("A5 5A 02 00 00 00")
    }

    /**
     * Every callback site checks the listener for null and skips it when unset.
     * checkResultListener also acts as the stop flag for the check thread.
     */
    var dataListener: DataListener? = null
    var batteryListener: BatteryListener? = null
    var checkResultListener: CheckResultListener? = null
    /**
     * Both services start only in startSleep, and only with the head connected; stopSleep stops
     * both.
     */
    private val realService by lazy {
        Intent(ASleepApplication.aSleepApplication, RealMonitorService::class.java)
    }
    private val recordSleepTimeService by lazy {
        Intent(ASleepApplication.aSleepApplication, ForegroundService::class.java)
    }
    /**
     * While true during a session, incoming head and chest packets are dropped before any joining.
     * startSleep, clearData and stopSleep set it; sendAll (from its second call), MSG_EEG_FIRST
     * and MSG_EEG_START clear it.
     */
    private var isFirstData = true
    /**
     * Buffer for joining chest fragments. A null array means no frame is in progress; chestIndex
     * is the write position and chestLen the expected total.
     */
    private var chestArr: ByteArray? = null
    private var chestIndex = 0
    private var chestLen = 0

    /**
     * Counts heartbeat frames during the check. Starting at -1 means the `> 5` test in MSG_CHECKED
     * needs 7 frames: -1 plus 7 gives 6.
     */
    private var chestIsokIndex = -1

    private var headArr: ByteArray? = null
    private var headIndex = 0
    private var headLen = 0

    /**
     * The head check counters also start at -1. headIsokIndex > 4 needs 6 wear-valid EEG frames,
     * ewenIsOkIndex > 4 needs 6 ambient readings in range, and twIsbad < 1 allows at most one bad
     * posture frame (-1 to 0).
     */
    private var headIsokIndex = -1
    private var twIsbad = -1
    private var ewenIsOkIndex = -1
    /**
     * Collects chest "hr:" and "br:" entries between sendAll calls, which flush them as one line
     * to otherFile.
     */
    private var sbEEG = StringBuilder()
    private var sbErr = StringBuilder()
    /**
     * Hyphens in the time part keep this usable in file names; stopTimeFormat uses colons for stopTime.
     */
    private var sdf = SimpleDateFormat("yyyy-MM-dd HH-mm-ss")

    /**
     * 是否允许切换
     */
    var canToSleep = false

    /**
     * 开始检测
     */
    fun startCheck() {
        // The counters are reset here so that every check run counts from -1 again.
        isSleep = false
        chestIsokIndex = -1
        headIsokIndex = -1
        twIsbad = -1
        ewenIsOkIndex = -1
        // Also drops any half-joined frame, so fragments from before the check are not continued.
        clearData()
        // Thirteen MSG_CHECKED results are posted. With the head connected they come a second
        // apart, each followed by EEG_COMBINE; otherwise all are posted at once. Clearing
        // checkResultListener ends the loop without MSG_CHECK_END.
        object : Thread() {
            // Runs off the main thread, so the one-second pauses below do not block the UI.
            override fun run() {
                super.run()
                var index = 0
                while (index < 13) {
                    // Checked at the start of each round, so stopCheck ends the loop within at
                    // most one pause.
                    if (checkResultListener == null) {
                        return
                    }
                    //重新获取一次脑电数据
                    if (headDev != null && headDev!!.status == CONNECTED) {
                        // This is Thread.sleep, since run belongs to a Thread subclass; each round
                        // waits a second before asking the head for fresh data.
                        sleep(1000)
                        ble.send2Head(EEG_COMBINE)
                    }
                    // The handler is on the main looper, so onChecked runs on the main thread and
                    // reads the counters that the BLE callbacks are updating at that moment.
                    handler.sendEmptyMessage(MSG_CHECKED)
                    index++
                }
                // Only posted when all 13 rounds finish. An early stop means onCheckEnd is never
                // called.
                handler.sendEmptyMessage(MSG_CHECK_END)
            }
        }.start()
    }

    /**
     * 停止检测
     */
    fun stopCheck() {
        // The check thread sees the null at its next round and returns.
        checkResultListener = null
    }

    /**
     * Starts a recording session. The log directory is passed to FileUtils.deletDirFiles if it
     * exists, or created if not. Buffers are cleared, optional music capture starts, four file
     * names sharing one timestamp are built, and isSleep is turned on.
     */
    fun startSleep() {
        val logDir = File(path)
        if (logDir.exists()) {
            FileUtils.getInstance().deletDirFiles(logDir)
        } else {
            logDir.mkdirs()
        }
        clearData()
        // When the push-music type is set, brain-wave capture starts as type 1 and the local track
        // starts playing.
        if (AudioHelper.getPushMusicType()) {
            //设置收集数据的类型，后台开启后进行录制
            startSaveDataForMusic(1)
            //从本地开始播放
            playLocalMusic()
        }
        val time = System.currentTimeMillis()
        // Names are set after clearData, which blanks them. One timestamp is shared so the files
        // of a session pair up.
        eegFile = eegFilePre + sdf.format(Date(time))
        ecgFile = ecgFilePre + sdf.format(Date(time))
        timeFile = timeFilePre + sdf.format(Date(time))
        otherFile = otherFilePre + sdf.format(Date(time))
        isSleep = true
        isFirstData = true
        // Uses the same timestamp as the file names, so the start time matches the session files.
        Constant.SLEEP_START_TIME = time
        //开启本地录制保存脑电数据，实时检测服务
        if (headDev != null && headDev!!.status == CONNECTED) {
            // The services only start with the head connected. Without it the session still
            // records any frames that arrive.
            BaseApplication.baseApplication.startService(recordSleepTimeService)
            BaseApplication.baseApplication.startService(realService)
        }
        // One line is appended to log.txt for every session start; stopSleep appends the matching
        // stop line.
        JinzhiUtils.write2File(logFile,sdf.format(Date(System.currentTimeMillis()))+ " 开始检测 \n")
    }

    /**
     * Resets the per-connection state. Batteries go back to 101 because the head path only lowers
     * eegBattery: starting at 101, a first computed value such as 85 passes the `eegBattery >
     * tmpPower` test. Resetting firstIndex means sendAll must run twice again before frames are
     * accepted.
     */
    fun clearData() {
        chestArr = null
        chestIndex = 0
        chestLen = 0
        headArr = null
        headIndex = 0
        headLen = 0
        eegFile = ""
        ecgFile = ""
        otherFile = ""
        eegBattery = 101
        ecgBattery = 101
        indexPower =0
        isFirstData = true
        headDev?.power = 101
        chestDev?.power = 101
        firstIndex =0 //重置此次连接的index
        canToSleep = false
    }

    /**
     * 音乐脑波数据保存  fileType: 1 助眠，2 唤醒，其它-1
     */
    private var saveIndex = -1
    /**
     * saveIndex is -1 when no capture is running; from 0 up it counts the EEG frames written to
     * musicFile.
     */
    private var musicFile = ""
    private var musicFileType = -1
    private var stopTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    var stopTime = ""
    /**
     * The log label is "助眠" only for 1 and "唤醒" for anything else, but musicFileType keeps the raw
     * value. At the end, only 1 or 2 posts an event; any other type just stops the capture.
     */
    fun startSaveDataForMusic(fileType: Int) {
        val type = if (fileType == 1) {
            "助眠"
        } else {
            "唤醒"
        }
        MusicLogFile.writeLog(type + "音乐请求生成脑波数据", "开始收集脑波数据")
        // Starting at 0, the frames at counts 0 to 149 are written (150 frames). The 151st
        // completed EEG frame posts the event instead of being written.
        saveIndex = 0
        val brainWaveFile: File = FileUtils.getInstance().createBrainWaveFile()
        musicFile = brainWaveFile.path
        musicFileType = fileType
        LogUtils.instance()
            .logI("okhttp,musicFile = $musicFile")
    }

    var headDev: HNBleDevice? = null
    var chestDev: HNBleDevice? = null
    var handDev: HNBleDevice? = null
    var lfDev: HNBleDevice? = null
    /**
     * Counts bound devices, including lfDev, whose mac is longer than 5 characters. A non-null
     * device with a null mac throws a NullPointerException because of mac!!.
     */
    fun myDeviceSize(): Int {
        var size = 0
        if (chestDev != null && chestDev!!.mac!!.length > 5) {
            size++
        }
        if (headDev != null && headDev!!.mac!!.length > 5) {
            size++
        }
        if (handDev != null && handDev!!.mac!!.length > 5) {
            size++
        }
        if (lfDev != null && lfDev!!.mac!!.length > 5) {
            size++
        }
        return size
    }

    /**
     * Counts CONNECTED devices among head, chest and hand only; lfDev is not counted here.
     */
    fun connectSize(): Int {
        var size = 0
        if (headDev != null && headDev!!.status == CONNECTED) {
            size++
        }
        if (chestDev != null && chestDev!!.status == CONNECTED) {
            size++
        }
        if (handDev != null && handDev!!.status == CONNECTED) {
            size++
        }
        return size
    }

    /**
     * Sends the off command to the head, then ends the session. stopSleep disconnects every
     * device.
     */
    fun turnOffEEG(){
        ble.send2Head(OFF_CMD)
        stopSleep()
    }
    fun stopSleep() {
        // Uses the colon format, unlike sdf, because stopTime is a display string and not part of
        // a file name.
        stopTime = stopTimeFormat.format(Date(System.currentTimeMillis()))
        BaseApplication.baseApplication.stopService(realService)
        BaseApplication.baseApplication.stopService(recordSleepTimeService)
        HNBleManager.getMANGER().disconnectAll()
        isSleep = false
        isFirstData = true
        // The readings go back to -1 so that the next session or screen does not show values from
        // this one.
        hr =-1
        ox =-1
        te =-1f
        pt =-1
        br =-1
        hp =-1
        lp =-1
        JinzhiUtils.write2File(logFile,sdf.format(Date(System.currentTimeMillis())) + " 停止检测 \n")
    }

    /**
     * 101 is the starting value set by clearData. eegBattery changes only through the averaged
     * head path; ecgBattery takes each chest reading as it comes.
     */
    var eegBattery = 101
    var ecgBattery = 101
    private var indexPower = 0
    /**
     * Counts consecutive 6-byte off packets; any other packet resets it to 0.
     */
    private var offIndex = 0
    var firstIndex = 0
    /**
     * Handles every head notification. First it watches for repeated off packets; then it either
     * joins and parses session frames or passes the data to checkHead.
     */
    override fun onHeadDataChanged(data: ByteArray?) {
        if (data == null) {
            return
        }
        // Matches 6-byte packets whose bytes 4 and 5 are 0x06 and 0xF0. The first three in a row
        // fall through to normal handling; the fourth raises onEEGOff, is logged to errInfo and is
        // consumed.
        if (data.size == 6 && data[4] == 6.toByte() && data[5] == (-16).toByte()) {
            offIndex++
            if (offIndex > 3) { //连续多次都是关机指令
                offIndex = 0
                if(batteryListener != null){
                    batteryListener!!.onEEGOff()
                }
                JinzhiUtils.write2File(errorFile,"收到关机指令：" + JinzhiUtils.bytesToHexString(data) + "\n")
                return
            }
        } else {
            offIndex = 0
        }
        // Session packets are parsed and recorded; outside a session they only feed the wear
        // check.
        if (isSleep) {
            if (isFirstData) {
                return
            }

            // A packet that starts with 0x55 0xAA always starts a new frame, so a half-joined
            // frame is dropped when a new header arrives.
            if (data.size > 4 && data[0].toInt() == 0x55 && data[1] == 0xAA.toByte()) {
                headIndex = 0
                // Frame length is bytes 3–4 (big-endian) plus 5 header bytes. Example: 00 10 gives
                // 16 + 5 = 21 bytes, and 01 FB gives 507 + 5 = 512.
                headLen = (((data[3].toInt() and 0xFF) shl 8) or (data[4].toInt() and 0xFF)) + 5
                headArr = ByteArray(headLen)
            }
            if (headArr != null) {
                // A fragment that would overrun the frame is logged and dropped. The buffer stays,
                // so later fragments keep appending at the same index until one fits exactly or a
                // new header comes.
                if (headIndex + data.size > headLen) {
                    JinzhiUtils.write2File(errorFile,"头带数据长度拼接异常   "+ sdf.format(Date(System.currentTimeMillis())) + "\n")
                    return
                }
                System.arraycopy(data, 0, headArr, headIndex, data.size)
                headIndex += data.size
                // Byte 6 of the complete frame picks the type. Frames of 6 bytes or fewer match no
                // branch and are just released.
                if (headIndex == headLen) {
                    when (if (headLen > 6) headArr!![6] else null) {
                        1.toByte(), 2.toByte() -> {
                            //脑电数据
                            eegType = headArr!![6].toInt()
                            // Type 1 frames switch the file name from "eeg" to "data". The change
                            // lasts until the next startSleep, so later type 2 frames go to the
                            // renamed file as well.
                            if(eegType == 1 && eegFile.contains("eeg")){
                                eegFile = eegFile.replace("eeg","data")
                            }
                            try {
                                // For each EEG frame, the raw frame goes to eegFile, a timestamp
                                // line to timeFile and a line with the current hr, ox, pt and te
                                // to otherFile. The three files therefore get one entry per frame.
                                HexUtil.byte2file(eegFile, headArr)
                                JinzhiUtils.write2File(timeFile, System.currentTimeMillis().toString() + " \n")
                                val str_te = String.format(Locale.US, "%.1f", te)
                                // Negative hr and ox are written as 0, but pt and te are written
                                // as they are, so -1 and -1.0 appear until the first readings
                                // arrive. Locale.US keeps the decimal point a dot.
                                val otherInfo = "hr:" + (if (hr < 0) 0 else hr) + ",ox:" +
                                        (if (ox < 0) 0 else ox) + ",pt:" + pt +
                                        ",te:" + str_te + ","
                                JinzhiUtils.write2File(otherFile, "$otherInfo\n")
                            }catch (e:Exception){
                                JinzhiUtils.write2File(errorFile,"文件写入异常"+e.message + "  "+ sdf.format(Date(System.currentTimeMillis())) + "\n")
                            }
                            //数据分段保存，录制音乐数据的时候使用，满150个包后生成
                            if (saveIndex > -1) {
                                // Traced: with saveIndex at 149 the frame is written and saveIndex
                                // becomes 150. The next EEG frame posts the help-sleep or awake
                                // event with the file path and resets both fields to -1.
                                if (saveIndex == 150) {
                                    if (musicFileType ==1){
                                        EventBus.getDefault().post(AudioHelpSleepMusicEvent(musicFile))
                                    }else if (musicFileType == 2){
                                        EventBus.getDefault().post(AudioAwakeMusicEvent(musicFile))
                                    }
                                    //生成之后停止保存
                                    saveIndex = -1
                                    musicFileType = -1
                                } else {
                                    if(eegType == 1 && musicFile.contains("eeg")){
                                        musicFile = musicFile.replace("eeg","data")
                                    }
                                    HexUtil.byte2file(musicFile, headArr)
                                    saveIndex++
                                    LogUtils.instance().logI("okhttp,saveIndex =$saveIndex")
                                }
                            }
                        }
                        (-8).toByte() -> {
                            //心率血氧数据  血氧 90-99
                            val resultXLXY = DataParser.parseXLXY(headArr, headLen)
                            // Raw heart rates 1–59 are raised to 60, then 15 is subtracted from
                            // every value. Raw 50 gives 45, raw 72 gives 57, and raw 0 gives -15,
                            // which the otherFile line writes as 0.
                            hr = if ((resultXLXY[0] in 1..59)) { //偏小
                                60
                            }else{
                                resultXLXY[0]
                            }
                            hr -= 15
                            // Only oxygen values from 90 to 99 are taken; anything else keeps the
                            // last accepted value. For example, 88 leaves ox unchanged and 95
                            // replaces it.
                            ox = if (resultXLXY[1] > 99 || resultXLXY[1] < 90) {
                                ox
                            }else{
                                resultXLXY[1]
                            }
                            // te starts at -1, so until an ambient frame reports 31 or more, every
                            // heart-rate/oxygen frame zeroes both readings.
                            if (te < 31) {//环温低于31度
                                hr = 0
                                ox = 0
                            }
                        }
                        (-12).toByte() -> {
                            // When the last EEG frame was type 1, positions are remapped 3→7, 4→6,
                            // 6→3 and 7→4; other values pass through unchanged.
                            pt = DataParser.parseTW(headArr, headLen)
                            if (eegType == 1) {//切换后的脑电包，时间位置转换
                                when (pt) {
                                    3 -> pt = 7
                                    4 -> pt = 6
                                    6 -> pt = 3
                                    7 -> pt = 4
                                }
                            }
                        }
                        (-4).toByte() -> {
                            //环温
                            te = DataParser.parseEW(headArr, headLen)
                            //数据展示使用
                            dataListener?.onOneSecond()
                        }
                        (-17).toByte() -> {
                            //收集10个电量值后计算一次电量
                            if (indexPower == 10) {
                                // Battery frames 1–10 fill powerArr from byte 7. The 11th computes
                                // a level from them and resets the index, and its own byte is not
                                // stored.
                                indexPower = 0
                                tmpPower = getPower()
                                if (batteryListener != null) {
                                    // eegBattery only goes down, and a computed 0 is ignored. If
                                    // tmpPower differs, the listener is still called, even when
                                    // eegBattery stayed the same: at 80 with a computed 85,
                                    // onEEGBatteryChange(80) fires.
                                    if (eegBattery != tmpPower) {
                                        if (1 <= tmpPower && eegBattery > tmpPower) {
                                            eegBattery = tmpPower
                                        }
                                        batteryListener!!.onEEGBatteryChange(eegBattery)
                                    }
                                    // Fires on every computation while the level stays below 2.
                                    // With no batteryListener set, neither eegBattery nor this
                                    // check is updated.
                                    if (eegBattery < 2) {//低电量关机
                                        batteryListener!!.onEEGOff()
                                        JinzhiUtils.write2File(errorFile,"低电量关机：" + powerArr.toList().toString() +"\n")
                                    }
                                }
                            } else if (headLen > 7) {
                                // Frames too short to hold byte 7 do not advance indexPower.
                                powerArr[indexPower++] = headArr!![7].toInt()
                            }
                        }
                        else -> {
                        }
                    }
                    // Releasing the buffer after any complete frame means the next packet must
                    // carry a header.
                    headArr = null
                }
            } else if(headLen != 0) {
                // A headerless packet with no frame in progress is logged. headLen is 0 only after
                // clearData, so such packets are not logged before the first header of a
                // connection.
                JinzhiUtils.write2File(errorFile,"头带帧头异常   "+sdf.format(Date(System.currentTimeMillis())) + "\n")
            }
        } else {
            // isFirstData does not apply here, so check frames count from the first packet.
            checkHead(data)
        }
    }

    /**
     * Holds the last ten byte-7 battery readings from the head; getPower reads all ten slots.
     */
    private var powerArr = IntArray(10)
    private var tmpPower = 101
    /**
     * Drops every copy of the lowest reading and averages the rest with integer division. For
     * readings 50, 50, 60×7 and 70: min 50 appears twice, the sum is 590, and (590 − 100) / 8 =
     * 61. If all ten are equal, count is 10 and powerArr[0] is returned, which avoids dividing by
     * zero.
     */
    fun getPower(): Int {
        var min = 101
        var count = 0
        var sum = 0
        for (power in powerArr) {
            if (power < min) {
                min = power
                count = 1
            } else if (power == min) {
                count++
            }
            sum += power
        }
        return if (count == 10) {
            powerArr[0]
        } else {
            (sum - min * count) / (10 - count)
        }
    }

    /**
     * Mirrors the head path for chest notifications. Unlike the head path, any headerless packet
     * that arrives with no frame in progress is logged.
     */
    override fun onChestDataChanged(data: ByteArray?) {
        if (data == null) {
            return
        }
        if (isSleep) {
            if (isFirstData) {
                return
            }
            if (data.size > 4 && data[0].toInt() == 0x55 && data[1] == 0xAA.toByte()) {
                chestIndex = 0
                chestLen = (((data[3].toInt() and 0xFF) shl 8) or (data[4].toInt() and 0xFF)) + 5
                chestArr = ByteArray(chestLen)
            }
            if (chestArr != null) {
                if (chestIndex + data.size > chestLen) {
                    JinzhiUtils.write2File(errorFile,"胸带数据长度拼接异常\n")
                    return
                }
                System.arraycopy(data, 0, chestArr, chestIndex, data.size)
                chestIndex += data.size
                if (chestIndex == chestLen) {
                    when (if (chestLen > 6) chestArr!![6] else null) {
                        0.toByte() -> {
                            //胸带电量
                            if (batteryListener != null && chestLen > 7) {
                                val power = chestArr!![7].toInt()
                                if (ecgBattery != power) {
                                    ecgBattery = chestArr!![7].toInt()
                                    batteryListener!!.onECGBatteryChange(ecgBattery)
                                }
                            }
                        }
                        (-28).toByte() -> {
                            //胸贴加速度数据
                            DataParser.parseTW(chestArr, chestLen)
                        }
                        (-16).toByte() -> {
                            //心跳数据
                            hr = DataParser.parseECG(chestArr, chestLen)
                            // The chest heartbeat overwrites the same hr that head heart-rate
                            // frames write. Its timestamp goes to the same timeFile as the EEG
                            // frames, so that file mixes both sources.
                            HexUtil.byte2file(ecgFile, chestArr)
                            sbEEG.append("hr:$hr,")
                            JinzhiUtils.write2File(timeFile, "${System.currentTimeMillis()} \n")
                        }
                        (-20).toByte() -> {
                            //呼吸数据
                            br = DataParser.parseHX(chestArr, chestLen)
                            // Breath rate is kept in br and queued in sbEEG; nothing is written to
                            // a file until sendAll.
                            sbEEG.append("br:$br,")
                        }
                    }
                    chestArr = null
                }
            } else {
                JinzhiUtils.write2File(errorFile, "胸带帧头异常\n")
            }
        } else {
            // As with the head, session gating does not apply to check frames.
            checkChest(data)
        }
    }

    //检测数据
    var hr = -1
    /**
     * These shared readings use -1 (or -1f) for "none yet". Both device parsers write them,
     * stopSleep resets them, and otherFile lines and listeners read them.
     */
    var ox = -1
    var te = -1f
    var pt = -1
    var br = -1
    var hp = -1
    var lp = -1
    /**
     * Same joining as the session path, but with no logging: an overrunning fragment is dropped
     * silently and the buffer is kept. It also updates the shared pt and te, which the session
     * path reads later.
     */
    fun checkHead(data: ByteArray) {
        if (data.size > 4 && data[0].toInt() == 0x55 && data[1] == 0xAA.toByte()) {
            headIndex = 0
            headLen = (((data[3].toInt() and 0xFF) shl 8) or (data[4].toInt() and 0xFF)) + 5
            headArr = ByteArray(headLen)
        }
        if (headArr != null) {
            if (headIndex + data.size > headLen) {
                return
            }
            System.arraycopy(data, 0, headArr, headIndex, data.size)
            headIndex += data.size
            if (headIndex == headLen) {
                when (if (headLen > 6) headArr!![6] else null) {
                    1.toByte(), 2.toByte() -> {
                        //校验脑电数据是否有意义
                        if (DataParser.checkWearEEG(headArr, headLen) == 1) {
                            // Counts only frames that DataParser.checkWearEEG rates as 1.
                            headIsokIndex++
                        }
                    }
                    (-12).toByte() -> {
                        // No remap is done here, so the bad position depends on the raw value: 6
                        // for type 2 and 4 for type 1. eegType is not set in this path; it keeps
                        // its last session value, or the default 1.
                        pt = DataParser.parseTW(headArr, headLen)
                        if (eegType == 2 && pt == 6) {
                            twIsbad++
                        }
                        if (eegType == 1 && pt == 4) {
                            twIsbad++
                        }
                    }
                    (-4).toByte() ->
                        //环温
                    {
                        // The range is open: 33.0 does not count and 33.1 does.
                        te = DataParser.parseEW(headArr, headLen)
                        if (te > 33 && te < 41) {
                            ewenIsOkIndex++
                        }
                    }
                    else -> {}
                }
                headArr = null
            }
        }
    }

    /**
     * Joins chest fragments only to count heartbeat frames for the check; no readings are stored.
     */
    fun checkChest(data: ByteArray) {
        if (data.size > 4 && data[0].toInt() == 0x55 && data[1] == 0xAA.toByte()) {
            chestIndex = 0
            chestLen = (((data[3].toInt() and 0xFF) shl 8) or (data[4].toInt() and 0xFF)) + 5
            chestArr = ByteArray(chestLen)
        }
        if (chestArr != null) {
            if (chestIndex + data.size > chestLen) {
                return
            }
            System.arraycopy(data, 0, chestArr, chestIndex, data.size)
            chestIndex += data.size
            if (chestIndex == chestLen) {
                //心跳
                if (chestLen > 6 && chestArr!![6] == (-16).toByte() && chestLen != 10) {
                    // Heartbeat frames count unless their total length is exactly 10 bytes.
                    chestIsokIndex++
                }
                chestArr = null
            }
        }
    }

    /**
     * onOneSecond is called once per ambient-temperature frame during a session.
     */
    interface DataListener {
        fun onOneSecond()
    }

    /**
     * onEEGOff is raised on the fourth consecutive off packet and on each low-battery computation.
     */
    interface BatteryListener {
        fun onEEGOff()
        fun onEEGBatteryChange(power: Int)
        fun onECGOff()
        fun onECGBatteryChange(power: Int)
    }

    /**
     * onChecked always passes false for hand, and passes the raw twIsbad as reverse.
     */
    interface CheckResultListener {
        fun onChecked(head: Boolean, chest: Boolean, hand: Boolean, reverse: Int)
        fun onCheckEnd()
    }

    /**
     * Packets shorter than 2 bytes are ignored, and nothing is detected while no listener is set.
     * dpType is decided on the first accepted packet (0x55 0xAA gives 2, anything else gives 1),
     * and nothing in this class resets it to -1.
     */
    override fun onLFDataChanged(data: ByteArray?) {
        if (dpDataListener != null && data?.size?:0 > 1) {
            /**
             * dpType 1 旧的dp指令模式
             *        2 新的
             *        -1 不确定的，需要 都检测
             */
            if(dpType == -1) {
                dpType = 1
                if (data!![0] == 0x55.toByte() && data[1] == 0xAA.toByte()) {
                    dpType = 2
                }
            }
            dpDataListener!!.onDPDataChange(data!!)
        }
    }
    interface DPDataListener {
        fun onDPDataChange(data: ByteArray)
    }
    /**
     * Receives every LF packet of at least 2 bytes, unparsed.
     */
    var dpDataListener: DPDataListener? = null
    //打印日志
    fun sendAll(){
        // It shares firstIndex with MSG_EEG_START. After clearData, the first call only raises
        // firstIndex to 1; the second and later calls accept frames. Every call flushes the chest
        // entries and asks the head for EEG data.
        if (firstIndex > 0) {
            isFirstData = false
        } else {
            firstIndex++
        }
        if (sbEEG.isNotEmpty()){
            JinzhiUtils.write2File(otherFile, "$sbEEG\n")
            sbEEG.setLength(0)
        }
        ble.send2Head(EEG_COMBINE) //获取脑电指令
    }
    companion object {
        /**
         * Without this JvmName, the property getter would take the JVM name getInstance and clash
         * with the function below. Java callers see lazyInstance() and getInstance().
         */
        @get:JvmName("lazyInstance")
        val instance: DataHelper by lazy {
            DataHelper()
        }

        fun getInstance(): DataHelper = instance
        /**
         * MSG_CHECKED and MSG_CHECK_END are posted by the check thread; the handler also handles
         * the other codes.
         */
        private const val MSG_CHECKED = 20
        private const val MSG_CHECK_END = 21
        private const val MSG_START_CHECK = 25
        private const val MSG_EEG_START = 30 //开始获取脑电指令
        private const val MSG_EEG_GET_EEG = 4 //发送获取脑电指令
        private const val MSG_EEG_FIRST = 14 //发送获取电量指令
    }

    private val executor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * Decides whether head and chest frames are recorded or go to the wear check. startSleep sets
     * it; startCheck and stopSleep clear it.
     */
    var isSleep = false
    /**
     * On the main looper, so every listener call made from here runs on the main thread.
     */
    val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_START_CHECK -> {
                    ble.send2Head(OFF_CMD)  //关机指令
                }
                MSG_CHECK_END -> {
                    if (checkResultListener != null) {
                        checkResultListener!!.onCheckEnd()
                    }
                }
                MSG_CHECKED -> {
                    if (checkResultListener != null) {
                        // With the thresholds in the call below, the head passes with twIsbad at
                        // -1 or 0, headIsokIndex at 5 or more and ewenIsOkIndex at 5 or more. The
                        // chest needs chestIsokIndex of 6 or more.
                        checkResultListener!!.onChecked(
                            twIsbad < 1 && headIsokIndex > 4 && ewenIsOkIndex > 4,
                            chestIsokIndex > 5,
                            false,twIsbad)
                    }
                }
                // Clears isFirstData at once, unlike MSG_EEG_START, which needs firstIndex to be
                // above 0 first.
                MSG_EEG_FIRST -> {
                    ble.send2Head(HEAD_DL_CMD) //获取头带电量
                    isFirstData = false
                }
                MSG_EEG_GET_EEG -> {
                    ble.send2Head(EEG_CMD) //获取脑电指令
                    JinzhiUtils.write2File(sendFile,sdf.format(Date(System.currentTimeMillis())) + " 发送获取脑电指令\n")
                }
                MSG_EEG_START -> {
                    if (firstIndex > 0) {
                        isFirstData = false
                    } else {
                        firstIndex++
                    }
                    ble.send2Head(EEG_COMBINE)
                }
            }
        }
    }
    /**
     * Registers with the application context and sets this object as both the sleep-data listener
     * and an observer, so all four device callbacks and the connect events come here.
     */
    init {
        ble.register(ASleepApplication.aSleepApplication)
        ble.setSleepDataListener(this)
        ble.initScan(10000)
        ble.addObserver(this)
    }

    /**
     * Like every DP command, this goes through sendMessage, which picks the old or new form from
     * dpType.
     */
    fun startDP() {
        sendMessage("55 4d 00 00 31 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
            "a5 5a 03 4d 31 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00")
    }

    fun stopDP() {
        sendMessage("55 4d 00 00 30 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
            "a5 5a 03 4d 30 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00")
    }
    var dpType = -1//首次确定类型后不许重复验证

    //这里要判断 dp 老旧
    fun setStatusDP(status: Int) {
        when (status) {
            1 -> sendMessage("55 4e 00 00 31 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "a5 5a 03 4e 31 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00")
            2 -> sendMessage("55 4e 00 00 32 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "a5 5a 03 4e 32 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00")
            3 -> sendMessage("55 4e 00 00 33 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
                "a5 5a 03 4e 33 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00")
        }
    }

    fun deviceInfoDP() {
        sendMessage("55 4c 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
            "a5 5a 03 4c 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00 00")
    }

    /**
     * Anything over 3600 seconds in total is refused. Each decimal digit d becomes the text d +
     * 30: 25 min 7 s gives "32", "35", "30" and "37" in the hex command.
     */
    fun setTimeDP(minute: Int, second: Int) {
        if (minute * 60 + second > 3600) {
            return //最大是60 分钟
        }
        val strMin10 = "" + (minute / 10 + 30)
        val strMin1 = "" + (minute % 10 + 30)
        val strSec10 = "" + (second / 10 + 30)
        val strSec1 = "" + (second % 10 + 30)
        val comstr_old = String.format("55 4f 00 00 %s %s %s %s 00 00 00 00 00 00 00 00 00 00 00 00",
            strMin10,
                strMin1,
                strSec10,
                strSec1)
        val comstr_new= String.format("a5 5a 03 4f %s %s %s %s 00 00 00 00 00 00 00 00 00 00 00 00 00 00",
            strMin10,
            strMin1,
            strSec10,
            strSec1)
        sendMessage(comstr_old,comstr_new)
    }

    /**
     * Only levels 0–99 are sent, using the same per-digit text. For example, 45 gives "34" and
     * "35"; any other level sends nothing.
     */
    fun setIntensityDP(level: Int) {
        if (level > -1 && level < 100) {
            val strH = "" + (level / 10 + 30)
            val strL = "" + (level % 10 + 30)
            val comstr_old = String.format("55 50 00 00 %s %s 31 32 33 34 35 38 31 31 32 32 31 31 31 00",
                strH,strL)
            val comstr_new = String.format("a5 5a 03 50 %s %s 00 00 31 32 33 34 35 38 31 31 32 32 31 31 31 00",
                strH,strL)
            sendMessage(comstr_old,comstr_new)
        }
    }

    /**
     * With dpType -1, both forms are sent 200 ms apart. Thread.sleep blocks the calling thread for
     * that time. Any other dpType value sends nothing.
     */
    private fun sendMessage(command_old: String, command_new: String) {
        if (dpType == 1) {
            ble.send2LF(Utils.HexCommandtoByte(command_old))
        } else if(dpType ==2){
            ble.send2LF(Utils.HexCommandtoByte(command_new))
        }else if(dpType == -1){
            ble.send2LF(Utils.HexCommandtoByte(command_old))
            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            ble.send2LF(Utils.HexCommandtoByte(command_new))
        }
    }
    /**
     * The mac is matched against head, chest, hand and LF in that order, and only the first match
     * is marked. A null dev stops at the first slot whose device is unset, which changes nothing.
     */
    override fun onDisconnect(dev: BleDevice?, isInitiative: Boolean) {
        val mac = dev?.mac
        if (mac == headDev?.mac) {
            headDev?.status = DISCONNECT
        } else if (mac == chestDev?.mac) {
            chestDev?.status = DISCONNECT
        } else if (mac == handDev?.mac) {
            handDev?.status = DISCONNECT
        } else if (mac == lfDev?.mac) {
            lfDev?.status = DISCONNECT
        }
        JinzhiUtils.write2File(logFile,sdf.format(Date(System.currentTimeMillis())) + " 蓝牙断开 $isInitiative \n")

    }
    /**
     * The log line is written for every connect, whether or not the mac matched a bound device.
     */
    override fun onConnect(dev: BleDevice?) {
        val mac = dev?.mac
        if (mac == headDev?.mac) {
            headDev?.status = CONNECTED
        } else if (mac == chestDev?.mac) {
            chestDev?.status = CONNECTED
        } else if (mac == handDev?.mac) {
            handDev?.status = CONNECTED
        } else if (mac == lfDev?.mac) {
            lfDev?.status = CONNECTED
        }
        JinzhiUtils.write2File(logFile,sdf.format(Date(System.currentTimeMillis())) + " 蓝牙连接成功 \n")

    }

    //播放本地音乐
    private fun playLocalMusic(){
        MusicLogFile.writeLog("播放本地助眠音乐","播放中...")
        // Builds an AudioBean for the bundled "aries_sad" track, with the author set to "assets",
        // and hands it to AudioHelper.initPushMusic.
        val audioBean = AudioBean()
        audioBean.author = "assets"
        audioBean.musicPath =""
        audioBean.musicImg = ""
        audioBean.musicName = "aries_sad"
        audioBean.volume = "50,40"
        audioBean.frequency = "2"
        AudioHelper.initPushMusic(audioBean)
    }
    /**
     * Blank until startSleep builds them from the prefixes; clearData blanks them again.
     */
    var eegFile = ""
    var ecgFile = ""
    var otherFile = ""
    /**
     * All paths come from the external "log" directory. If getExternalFilesDir returns null, the
     * string join gives a path starting with "null".
     */
    val errorFile =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/errInfo.txt"
    val sendFile =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/sendInfo.txt"
    val logFile =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/log.txt"
    val path =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path
    var eegFilePre =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/eeg_"
    var ecgFilePre =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/ecg_"
    var otherFilePre =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/otherinfo_"
    var timeFilePre =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/timeinfo_"
    var timeFile = ""
    val eegLen =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/eegLen.txt"
    val oxLen =
        ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/oxLen.txt"
    val wearInfo = ASleepApplication.aSleepApplication.getExternalFilesDir("log")?.path + "/wearInfo.txt"
    /**
     * Only complete session EEG frames update this value. The posture remap and the wear check
     * read it.
     */
    var eegType = 1



    /**
     * Hand packets are accepted and ignored; no hand readings are stored.
     */
    override fun onHandDataChanged(data: ByteArray?) {
        //肢体数据
    }
}
