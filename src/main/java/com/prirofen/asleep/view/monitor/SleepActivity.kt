/*
 * Runs the overnight monitoring screen: it starts a sleep session in DataHelper, shows live
 * readings and the head device's state, and at the end uploads the session's three data files.
 * Readings arrive through DataHelper's one-second callback, and device events arrive through the
 * Bluetooth observer and the battery listener. A session ends by the stop button, a device
 * power-off or a Bluetooth disconnect, and each path shows a dialog whose confirm runs
 * onFilePicked. The flags isTurnOff, isBleOff, isErrorFile, isUpLoading and uploadStatus carry
 * that state across dialogs and onResume. When the screen comes back, onResume replays a pending
 * dialog or applies the upload's outcome.
 */
package com.prirofen.asleep.view.monitor

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.location.LocationManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.lanlavan.libble.BleManager
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.IBTObserver
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.DISCONNECT
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.MusicActivity
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.sleepnotification.AlarmClockIntelligenceActivity
import com.prirofen.asleep.view.sleepnotification.SleepNotifyEvent
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog
import com.prirofen.asleep.view.widgets.UploadDialog
import com.prirofen.comm.repository.TokenRepository

import java.util.Date

import kotlinx.android.synthetic.main.activity_monitor_sleep.*

import net.gotev.uploadservice.data.UploadInfo
import net.gotev.uploadservice.data.UploadNotificationAction
import net.gotev.uploadservice.data.UploadNotificationConfig
import net.gotev.uploadservice.data.UploadNotificationStatusConfig
import net.gotev.uploadservice.extensions.getCancelUploadIntent
import net.gotev.uploadservice.network.ServerResponse
import net.gotev.uploadservice.observer.request.RequestObserverDelegate
import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

import java.io.File
import java.text.SimpleDateFormat
import com.prirofen.comm.net.RetrofitClientInstance

const val pickFileRequestCode = 42

class SleepActivity : BaseActivity(), IBTObserver {
    /**
     * Set when the head device reports power-off. It suppresses the disconnect dialog and makes
     * onResume show the power-off dialog again until the user answers it.
     */
    private var isTurnOff: Boolean = false
    /**
     * Counts one-second ticks so the readings are redrawn on every third tick.
     */
    private var indexTime: Int = 0

    /**
     * True from the start of an upload until it completes, and it blocks the error dialog in the
     * meantime.
     */
    private var isUpLoading: Boolean = false

    var valueAnimator: ValueAnimator? = null
    var valueAnimator2: ValueAnimator? = null

    private val sleepViewModel: SleepViewModel by viewModels()

    private var id_2: String = ""

    /**
     * Set on an isInitiative disconnect. Like isTurnOff, it makes onResume show the error dialog
     * again until it is answered.
     */
    private var isBleOff: Boolean = false
    /**
     * Once an error path is confirmed this stays true, and every later upload sends bluetoothState
     * "0" instead of "1".
     */
    private var isErrorFile: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        HNBleManager.getMANGER().addObserver(this)

        // The head device, if present, is the only row in the device list. Any status other than
        // CONNECTED is shown as DISCONNECT, so a stale CONNECTING state is not carried in.
        if (DataHelper.getInstance().headDev != null) {
            deviceList.add(DataHelper.getInstance().headDev!!)
            if (DataHelper.getInstance().headDev?.status == CONNECTED) {

            } else {
                DataHelper.getInstance().headDev?.status = DISCONNECT
            }
        }
        isTurnOff = false
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = deviceAdapter

        // The session is started once per screen instance. stopSleep is called by the stop
        // confirmation or by the power-off callback.
        DataHelper.getInstance().startSleep()
        // DataHelper keeps a single dataListener, so this replaces any earlier one.
        DataHelper.getInstance().dataListener = (object : DataHelper.DataListener {
            override fun onOneSecond() {
                // Ticks 1 and 2 skip the redraw, and tick 3 redraws the readings and resets the
                // counter to 0.
                indexTime++
                if (indexTime % 3 == 0) {
                    indexTime = 0
                    // Pulse and oxygen show "--" when they are below 1 or when the forehead
                    // temperature is below 30. For example, hr 70 with te 29.5 shows "--".
                    tv_xinlv.text = if (DataHelper.getInstance().hr < 1 || DataHelper.getInstance().te < 30)
                        "--"
                    else
                        "" + DataHelper.getInstance().hr
                    tv_xueyang.text = if (DataHelper.getInstance().ox < 1 || DataHelper.getInstance().te < 30)
                        "--"
                    else
                        "" + DataHelper.getInstance().ox
                    // Temperature is blanked only below 1 and keeps one decimal, so 36.54 shows
                    // "36.5".
                    tv_ewen.text = if (DataHelper.getInstance().te < 1)
                        "--"
                    else
                        String.format("%.1f", DataHelper.getInstance().te)
                }
                // The head device's signal flag follows the temperature: below 30 sets it to 0,
                // above 30 sets it to 1, and exactly 30 leaves it unchanged. The list is redrawn
                // only when the flag actually flips.
                if (DataHelper.getInstance().te < 30) {
                    if (DataHelper.getInstance().headDev != null && DataHelper.getInstance().headDev?.signal == 1) {
                        DataHelper.getInstance().headDev?.signal = 0
                        recycler?.adapter?.notifyDataSetChanged()
                    }
                }
                if (DataHelper.getInstance().te > 30) {
                    if (DataHelper.getInstance().headDev != null && DataHelper.getInstance().headDev?.signal == 0) {
                        DataHelper.getInstance().headDev?.signal = 1
                        recycler?.adapter?.notifyDataSetChanged()
                    }
                }
                // Position updates on every tick rather than every third. Code 6 keeps the text
                // already shown, -1 shows "--", and any unlisted code shows "直立".
                tv_tiwei.text = when (DataHelper.getInstance().pt) {
                    2 -> "仰卧"
                    5 -> "俯卧"
                    3 -> "右侧卧"
                    4 -> "左侧卧"
                    -1 -> "--"
                    6 -> tv_tiwei.text.toString()
                    else -> "直立"
                }
            }
        })

        // The stop button ends the session only after confirmation in showMDialog.
        btn_stop.setOnClickListener {
            showMDialog(this, "提示", "是否立即结束睡眠？")
        }

        DataHelper.getInstance().batteryListener = (object : DataHelper.BatteryListener {
            // Power-off of the head device stops the session at once and offers to upload data
            // that may be faulty.
            override fun onEEGOff() {
                isTurnOff = true
                DataHelper.getInstance().stopSleep()
                showErrorDialog("提示", "设备已关机，睡眠数据可能有误，是否同步数据？")
            }

            override fun onECGOff() {
            }

            // Battery levels are written onto the device objects and the list is redrawn. The
            // adapter shows any value above 100 as "- -".
            override fun onEEGBatteryChange(power: Int) {
                DataHelper.getInstance().headDev?.power = power
                recycler?.adapter?.notifyDataSetChanged()
            }

            override fun onECGBatteryChange(power: Int) {
                DataHelper.getInstance().chestDev?.power = power
                recycler?.adapter?.notifyDataSetChanged()
            }
        })
        initSleepWake()
        // Back presses and outside taps cannot dismiss the upload dialog, so it stays until the
        // upload's observer closes it.
        uploadDialog.isCancelable = false
        uploadDialog?.dialog?.setCanceledOnTouchOutside(false)
        // The highlight on the stop button is shown once, keyed by the label "guide5".
        NewbieGuide.with(this)
            .setLabel("guide5")
            .setShowCounts(1)//控制次数
            .addGuidePage(
                GuidePage.newInstance()
                    .addHighLight(btn_stop, HighLight.Shape.RECTANGLE, 10)
                    .setLayoutRes(R.layout.guide_view_stop)
            )
            .setOnGuideChangedListener(object : OnGuideChangedListener {
                override fun onShowed(controller: Controller) {

                }

                override fun onRemoved(controller: Controller) {

                }
            })//设置监听
            .show()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // bg_out's bounds are read here, after layout, and this runs on each focus change.
        startAnimation()
    }

    fun startAnimation() {
        // Two dots orbit bg_out's centre on circles of radius 75 dp and 81 dp, taking 6 s and 9 s
        // per lap.
        val r1 = 75
        val r2 = 81
        var px1 = dip2px(r1 * 1f)
        var px2 = dip2px(r2 * 1f)

        // The centre is in parent coordinates. For example, left 100 and right 400 give centerX
        // 250.
        var centerX: Float = (bg_out.left + bg_out.right) / 2F
        var centerY: Float = (bg_out.top + bg_out.bottom) / 2F

        circleAnimation(centerX - px1, centerY - px1, centerX + px1, centerY + px1, dot_1, 6000, valueAnimator)
        circleAnimation(centerX - px2, centerY - px2, centerX + px2, centerY + px2, dot_2, 9000, valueAnimator2)
    }

    fun circleAnimation(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        imageView: ImageView,
        during: Int,
        valueAnimator: ValueAnimator?
    ) {
        // The square bounds make the oval a circle of the given radius, and the dot follows this
        // closed path.
        val path = Path()
        val oval = RectF(left, top, right, bottom)
        //Path.Direction.CCW的意思是逆时针，CW是顺时针
        path.addOval(oval, Path.Direction.CCW)

        val measure = PathMeasure(path, true)
        // Animates the distance along the path from 0 to the path's length. A linear interpolator
        // with infinite repeat gives constant speed and one lap per duration.
        val animator = ValueAnimator.ofFloat(0f, measure.length)
        animator.duration = during.toLong()
        animator.interpolator = LinearInterpolator()
        animator.repeatCount = ValueAnimator.INFINITE
        animator.addUpdateListener { animation -> //获取当前最新值
            val value = animation.animatedValue as Float
            //数组mCurrentPosition存储改变的x,y的值
            measure.getPosTan(value, mCurrentPosition, null)
            // getPosTan writes the point at that distance into mCurrentPosition, and subtracting
            // half the view's size centres the dot on the path. Both animators share that array,
            // and each update reads it right after writing.
            imageView.x = mCurrentPosition[0] - imageView.width / 2
            imageView.y = mCurrentPosition[1] - imageView.height / 2
        }
        animator.start()
    }

    fun dip2px(dpValue: Float): Int {
        // Rounds to the nearest pixel: at density 2.0, 75 dp gives 75 × 2 + 0.5 = 150.5, which
        // truncates to 150.
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * The adapter reads this same list, so edits to its devices show after a notify.
     */
    private val deviceList: ArrayList<HNBleDevice> by lazy { ArrayList<HNBleDevice>() }

    private val deviceAdapter: SleepDeviceAdapter by lazy { SleepDeviceAdapter(this, deviceList) }

    override fun getLayoutRes(): Int {
        return R.layout.activity_monitor_sleep
    }

    private val dotIn = 13f
    private val dotOut = 7f

    /**
     * Formats the end time as "yyyy-MM-dd HH:mm:ss" for the sleepEndTime parameter.
     */
    private var stopTimeFormat: SimpleDateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    private val uploadDialog: UploadDialog by lazy {
        UploadDialog()
    }

    /**
     * Holds getPosTan's x and y result and is reused on every animation frame.
     */
    private val mCurrentPosition = FloatArray(2)

    private var newPath: String = ""

    /**
     * Records the outcome of the last upload: 0 while none or pending, 1 after success, -1 after
     * error. onResume and onCompletedWhileNotObserving act on it when callbacks arrived while the
     * screen was away.
     */
    private var uploadStatus = 0

    private fun onFilePicked() {
        // The upload starts only when none is running and all three session files exist. Otherwise
        // the else branch shows the failure toast and closes the screen, including when it is
        // called during a running upload.
        if (!isUpLoading && File(DataHelper.getInstance().eegFile).exists() && File(DataHelper.getInstance().timeFile).exists() && File(
                DataHelper.getInstance().otherFile
            ).exists()
        ) {
            isUpLoading = true
            uploadStatus = 0
            uploadDialog.show(supportFragmentManager, "ble")
            // Posts a multipart request to the base URL plus the upload path, with the stored
            // token as a bearer header. The three files all go under the field name "file",
            // sleepEndTime comes from DataHelper.stopTime, and bluetoothState is "0" once an error
            // path was confirmed.
            MultipartUploadRequest(this@SleepActivity, "${RetrofitClientInstance.baseUrl}ASLEEP-ALPHA/file-monitors/uploadSleepFiles")
                .setMethod("POST")
                .addHeader("Authorization", "Bearer ${TokenRepository.token}")
                .addParameter("sleepEndTime", DataHelper.getInstance().stopTime)
                .addParameter("bluetoothState", if (isErrorFile) "0" else "1")
                .addFileToUpload(DataHelper.getInstance().eegFile, "file")
                .addFileToUpload(DataHelper.getInstance().timeFile, "file")
                .addFileToUpload(DataHelper.getInstance().otherFile, "file")
                .setNotificationConfig { _, uploadId ->
                    getNotificationConfig(uploadId, R.string.tb)!!
                }
                .subscribe(this, this, object : RequestObserverDelegate {
                    // subscribe ties these callbacks to this activity's lifecycle. On success the
                    // status becomes 1 and the screen closes.
                    override fun onSuccess(
                        context: Context, uploadInfo: UploadInfo,
                        serverResponse: ServerResponse
                    ) {
                        uploadStatus = 1
                        this@SleepActivity.finish()
                    }

                    override fun onError(
                        context: Context,
                        uploadInfo: UploadInfo,
                        exception: Throwable
                    ) {
                        // On failure the screen stays open and offers a retry.
                        uploadStatus = -1
                        showReUPDialog(context, "提示", "数据同步失败，是否重新同步？")
                    }

                    // Runs after onSuccess or onError, so either way the dialog closes and a new
                    // upload is allowed.
                    override fun onCompleted(context: Context, uploadInfo: UploadInfo) {
                        uploadDialog.dismiss()
                        isUpLoading = false
                    }

                    // Runs when the upload finished while this screen was not observing. It clears
                    // the running state and offers a retry only if an error was already recorded.
                    override fun onCompletedWhileNotObserving() {
                        isUpLoading = false
                        uploadDialog.dismiss()
                        if (uploadStatus == -1) {
                            showReUPDialog(this@SleepActivity, "提示", "数据同步失败，是否重新同步？")
                        }
                    }

                    override fun onProgress(context: Context, uploadInfo: UploadInfo) {

                    }

                })
        } else {
            Toast.makeText(this, "睡眠数据异常,同步失败", Toast.LENGTH_SHORT).show()
            this@SleepActivity.finish()
        }
    }

    /**
     * Each dialog's confirm path starts the upload through this call.
     */
    private fun onFilePickedWorkGround() {
        onFilePicked()
    }

    override fun onDisconnect(dev: BleDevice?, isInitiative: Boolean) {
        // Events that arrive after finish are ignored, so a closing screen shows no dialog.
        if (this.isFinishing) {
            return
        }
        deviceAdapter.notifyDataSetChanged()
        // Readings are blanked only when the disconnected device is the head device.
        if (DataHelper.getInstance().headDev?.mac == dev?.mac) {
            tv_xinlv.text = "--"
            tv_xueyang.text = "--"
            tv_ewen.text = "--"
            tv_tiwei.text = "--"
        }
        // An isInitiative disconnect without a reported power-off sets isBleOff. The error dialog
        // then replaces any dialog already open.
        if (isInitiative && !isTurnOff) {
            isBleOff = true
            errorDialog.dismiss()
            showErrorDialog("提示", "由于蓝牙连接异常导致设备意外断开连接，请在连接蓝牙后重试，如果频繁出现此现象请与我们联系，本次数据是否同步？")
        }
    }

    override fun onConnect(dev: BleDevice?) {
        deviceAdapter.notifyDataSetChanged()
    }

    fun showMDialog(context: Context, title: String?, msg: String?) {
        val selfDialog = DeleteConfirmDialog(context)
        // A null or empty title keeps the dialog's default title.
        if (title?.isNotEmpty() == true) {
            selfDialog.setTitle(title)
        }
        selfDialog.setMessage(msg)
        selfDialog.setYesOnclickListener(
            "确定",
            object : DeleteConfirmDialog.onYesOnclickListener {
                // Stops the session first, then starts the upload, then clears the sleep-wake info
                // in the view model.
                override fun onYesClick() {
                    DataHelper.getInstance().stopSleep()
                    selfDialog.dismiss()
                    onFilePickedWorkGround()
                    sleepViewModel.clearSleepWakeInfo()
                }
            })
        selfDialog.setNoOnclickListener(
            "取消",
            object : DeleteConfirmDialog.onNoOnclickListener {
                override fun onNoClick() {
                    selfDialog.dismiss()
                }
            })
        selfDialog.show()

    }

    fun showReUPDialog(context: Context, title: String?, msg: String?) {
        val selfDialog = DeleteConfirmDialog(context)
        if (title?.isNotEmpty() == true) {
            selfDialog.setTitle(title)
        }
        selfDialog.setMessage(msg)
        selfDialog.setYesOnclickListener(
            "确定",
            object : DeleteConfirmDialog.onYesOnclickListener {
                // A retry runs the same upload path, while declining closes the screen without
                // uploading.
                override fun onYesClick() {
                    onFilePickedWorkGround()
                    selfDialog.dismiss()
                }
            })
        selfDialog.setNoOnclickListener(
            "取消",
            object : DeleteConfirmDialog.onNoOnclickListener {
                override fun onNoClick() {
                    selfDialog.dismiss()
                    finish()
                }
            })
        selfDialog.show()

    }

    private fun initSleepWake() {
        // The wake text follows the view model's LiveData. getSleepWakeStr, called from onResume
        // and on a SleepNotifyEvent, refreshes it.
        sleepViewModel.sleepWakeLiveData.observe(this, Observer {
            tv_hx.text = it
        })

        tv_hx.setOnClickListener {
            startActivity(Intent(this, AlarmClockIntelligenceActivity::class.java))
        }
        img_hx.setOnClickListener {
            startActivity(Intent(this, AlarmClockIntelligenceActivity::class.java))
        }

        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        sleepViewModel.getSleepWakeStr()
        initMusicIcon()
        // checkQX may finish the screen.
        checkQX()
        deviceAdapter.notifyDataSetChanged()
        // Pending session-end states come first: the power-off or Bluetooth-fault dialog is shown
        // again until answered. Otherwise, an upload outcome that arrived while the screen was
        // away is applied.
        if (isTurnOff) {
            showErrorDialog("提示", "设备已关机，睡眠数据可能有误，是否同步数据？")
        } else if (isBleOff) {
            showErrorDialog("提示", "检测到蓝牙异常断开，睡眠数据可能有误，是否同步数据？")
        } else {
            if (uploadStatus == 1) {
                uploadDialog.dismiss()
                this@SleepActivity.finish()
            } else if (uploadStatus == -1) {
                uploadDialog.dismiss()
                showReUPDialog(this@SleepActivity, "提示", "数据同步失败，是否重新同步？")
            }
        }
    }

    fun initMusicIcon() {
        img_zm.setImageResource(R.mipmap.icon_sleep_music)
        img_zm.setOnClickListener {
            startActivity(Intent(this, MusicActivity::class.java))
        }
    }

    fun initMusicPlayIcon() {
        val audioController = AudioController.getInstance()
        if (audioController.isStartState) {
            img_zm.setImageResource(R.mipmap.ic_music_stop)
        } else {
            img_zm.setImageResource(R.mipmap.icon_sleep_music)
            img_zm.setOnClickListener {
                startActivity(Intent(this, MusicActivity::class.java))
            }
        }
    }

    /**
     * The screen stays open only when the GPS provider is enabled, all four permissions are
     * granted and Bluetooth is on. Any one of these missing finishes it.
     */
    fun checkQX() {
        var locationManager: LocationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //是否支持GPS定位
        val isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (isGPSProviderEnabled) {
            if (EasyPermissions.hasPermissions(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION,
                )
            ) {
                if (BleManager.getInstance().isBlueEnable) {
                } else {
                    this@SleepActivity.finish()
                }
            } else {
                this@SleepActivity.finish()
            }
        } else {
            this@SleepActivity.finish()
        }
    }

    /**
     * A single dialog instance is reused, so a new error message replaces the one showing instead
     * of stacking on top of it.
     */
    val errorDialog: DeleteConfirmDialog by lazy {
        DeleteConfirmDialog(this)
    }

    fun showErrorDialog(title: String?, msg: String?) {
        // Nothing is shown while an upload runs or while the screen is finishing.
        if (this@SleepActivity.isFinishing || isUpLoading) return
        errorDialog.dismiss()
        if (title?.isNotEmpty() == true) {
            errorDialog.setTitle(title)
        }
        errorDialog.setMessage(msg)
        errorDialog.setYesOnclickListener(
            "确定",
            object : DeleteConfirmDialog.onYesOnclickListener {
                override fun onYesClick() {

                    // Confirming after a power-off or Bluetooth fault marks the files as errored
                    // for bluetoothState. It also clears both flags so onResume stops re-showing
                    // the dialog, and stamps the end time as now.
                    if (isTurnOff || isBleOff) {
                        isErrorFile = true
                    }
                    isTurnOff = false
                    isBleOff = false
                    DataHelper.getInstance().stopTime =
                        stopTimeFormat.format(Date(System.currentTimeMillis()))
                    errorDialog.dismiss()
                    sleepViewModel.clearSleepWakeInfo()
                    onFilePickedWorkGround()
                }
            })
        errorDialog.setNoOnclickListener(
            "取消",
            object : DeleteConfirmDialog.onNoOnclickListener {
                // Declining clears the flags and closes the screen without uploading.
                override fun onNoClick() {
                    isTurnOff = false
                    isBleOff = false
                    finish()
                }
            })
        errorDialog.show()

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSleepNotifyEvent(sleepNotifyEvent: SleepNotifyEvent) {
        // A sleep-notification change refreshes the wake text.
        sleepViewModel.getSleepWakeStr()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // Back is consumed, so the screen closes only through the dialogs, an upload result or
            // checkQX.
            KeyEvent.KEYCODE_BACK -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Creates the notification config for the sleep file upload.
     * Only the progress notification offers a cancel action.
     * @return notification config
     */
    fun getNotificationConfig(uploadId: String?, title: Int): UploadNotificationConfig? {
        val largeIcon: Bitmap? = null
        val noActions = ArrayList<UploadNotificationAction>(1)
        var notificationChannelId = "uploadChannel"
        var clearOnAction = true

        // uploadId must not be null, because the cancel intent for that upload is built from it.
        val action = UploadNotificationAction(
            icon = R.mipmap.ic_launcher,
            title = getString(R.string.cancel_upload),
            intent = getCancelUploadIntent(uploadId!!)
        )
        var actions = ArrayList<UploadNotificationAction>(1)
        actions.add(action)
        // Every state uses the same title resource and icon and differs only in message and
        // colour: blue while uploading, green on success, red on error, yellow when cancelled.
        var progress = UploadNotificationStatusConfig(
            getString(title),
            getString(R.string.uploading),
            R.mipmap.ic_launcher,
            Color.BLUE,
            largeIcon,
            null,
            actions,
            clearOnAction,
            false
        )
        var success = UploadNotificationStatusConfig(
            getString(title),
            getString(R.string.upload_success),
            R.mipmap.ic_launcher,
            Color.GREEN,
            largeIcon,
            null,
            noActions,
            clearOnAction,
            false
        )
        var error = UploadNotificationStatusConfig(
            getString(title),
            getString(R.string.upload_error),
            R.mipmap.ic_launcher,
            Color.RED,
            largeIcon,
            null,
            noActions,
            clearOnAction,
            false
        )
        // The cancelled state omits the last argument, so that argument takes its default.
        var cancelled = UploadNotificationStatusConfig(
            getString(title),
            getString(R.string.upload_cancelled),
            R.mipmap.ic_launcher,
            Color.YELLOW,
            largeIcon,
            null,
            noActions,
            clearOnAction
        )

        // All four states post on the "uploadChannel" channel with the ringtone enabled.
        return UploadNotificationConfig(
            notificationChannelId = notificationChannelId,
            isRingToneEnabled = true,
            progress = progress,
            success = success,
            error = error,
            cancelled = cancelled
        )
    }
}
