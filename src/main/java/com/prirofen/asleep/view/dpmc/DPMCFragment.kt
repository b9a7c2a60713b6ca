/*
 * Runs the screen for the lfDev Bluetooth device held by DataHelper: the user connects to it,
 * picks a level from 1 to 12 and a mode and time, then starts and stops a timed session whose
 * commands go through DataHelper. Connection events come in through the HNBleManager listener and
 * observer registered in onViewCreated, and device replies come in through onDPDataChange;
 * onDestroyView removes all three. The tv_start label ("开始" or "结束") is the running flag that the
 * click handlers read. While a session runs, each level change closes a Record segment in the view
 * model's recordList. A hand stop, a disconnect, or the timer's end while still connected closes
 * the last segment and calls sendInfo.
 */
package com.prirofen.asleep.view.dpmc

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanlavan.libble.BleManager
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.IBTObserver
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.CONNECTING
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.utils.SystemUtils
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.monitor.MonitorFragment
import com.prirofen.asleep.view.monitor.NoDeviceDialog
import com.prirofen.asleep.view.widgets.BLEDialogFragment
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog
import com.prirofen.asleep.view.widgets.NormalDialog
import com.prirofen.comm.bean.DPRecordModel

import pub.devrel.easypermissions.EasyPermissions

class DPMCFragment : BaseFragment(), HNBleManager.BlueToothConnectListener, IBTObserver, DataHelper.DPDataListener {
    /**
     * Set to true just before this screen stops a session or disconnects the device, so that the
     * onDisconnect that follows does not show the "disconnected" dialog; starting a session sets
     * it back to false.
     */
    private var isStopFromMe: Boolean = false
    private val viewModel: DPViewModel by viewModels()
    private var timer: CountDownTimer? = null
    /**
     * Zero-based index of the selected level, kept from 0 to 11 by the arrow handlers so that it
     * always has an entry in powersMaps.
     */
    private var power = 0
    /**
     * Built on first use and then reused for every connect attempt; its connect-count callback
     * does nothing here.
     */
    private val bleDialog: BLEDialogFragment by lazy {
        BLEDialogFragment(object : MonitorFragment.ConnectCallback {
            override fun onConnectNumChange() {

            }
        })
    }
    val REQUEST_ENABLE_BT = 1001
    private var seconds: Int = 0
    var permissions = arrayOf<String>(
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.BLUETOOTH,
        Manifest.permission.ACCESS_FINE_LOCATION,
    )
    /**
     * Starts at -1 and is set back to -1 on a CES disconnect. Any value below zero keeps the
     * handler polling deviceInfoDP. It becomes non-negative only when onDPDataChange parses a
     * reply.
     */
    private var dianliang = -1
    /**
     * Minutes and seconds of the next session. DPTimeActivity fills them, and clearData resets
     * them to a default that depends on the level.
     */
    private var minutes = 20
    /**
     * Mode code sent by setStatusDP when a session starts; DPTimeActivity can replace it through
     * its "type" extra.
     */
    private var type: Int = MODE_0_5_HZ
    /**
     * One-based level sent to the device. It always equals power + 1, so it runs from 1 to 12.
     */
    private var powerNum: Int = 1

    /**
     * Mode codes held in type and passed to setStatusDP.
     */
    companion object {
        const val MODE_0_5_HZ = 1
        const val MODE_1_5_HZ = 2
        const val MODE_1_00_HZ = 3
    }

    interface PowerListener {
        fun onPowerClicked(num: Int)
    }

    /**
     * Maps each level index 0 to 11 to the image drawn on R.id.point; level index 3, for example,
     * shows dp_point4.
     */
    private var powersMaps: Map<Int, Int> = mapOf(
        0 to R.mipmap.dp_point1,
        1 to R.mipmap.dp_point2,
        2 to R.mipmap.dp_point3,
        3 to R.mipmap.dp_point4,
        4 to R.mipmap.dp_point5,
        5 to R.mipmap.dp_point6,
        6 to R.mipmap.dp_point7,
        7 to R.mipmap.dp_point8,
        8 to R.mipmap.dp_point9,
        9 to R.mipmap.dp_point10,
        10 to R.mipmap.dp_point11,
        11 to R.mipmap.dp_point12,
    )

    /**
     * Wires the click handlers and registers this fragment for BLE and DataHelper callbacks; every
     * listener set here is cleared again in onDestroyView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        GridLayoutManager(activity, 12).orientation = RecyclerView.VERTICAL
        // DataHelper and HNBleManager each keep a single listener slot, so registering here
        // replaces any listener another screen had set.
        HNBleManager.getMANGER().setBlueToothConnectListener(this)
        HNBleManager.getMANGER().addObserver(this)
        DataHelper.getInstance().dpDataListener = this
        requireView().findViewById<TextView>(R.id.tv_settime).setOnClickListener {
            val intent = Intent(requireActivity(), DPTimeActivity::class.java)
            intent.putExtra("power",powerNum)
            startActivityForResult(intent, 1)
        }
        // Tapping the countdown opens the time picker only while idle; during a session the label
        // reads "结束" and the tap does nothing.
        requireView().findViewById<TextView>(R.id.tv_countdown).setOnClickListener {
            val tvStart = requireView().findViewById<TextView>(R.id.tv_start)
            if (tvStart.text.contains("开")) {
                val intent = Intent(requireActivity(), DPTimeActivity::class.java)
                intent.putExtra("power", powerNum)
                startActivityForResult(intent, 1)
            }
        }
        requireView().findViewById<TextView>(R.id.tv_start).text = "开始"
        // One button both starts and stops. The branch is chosen by whether its label currently
        // contains "开".
        requireView().findViewById<TextView>(R.id.tv_start).setOnClickListener {
            val tvStart = requireView().findViewById<TextView>(R.id.tv_start)
            if (tvStart.text.contains("开")) {
                val tvCountdown = requireView().findViewById<TextView>(R.id.tv_countdown)
                if (tvCountdown != null)
                    // If no time was picked, the countdown is still invisible, and clearData sets
                    // the default time for the current level before the session starts.
                    if (tvCountdown.visibility == View.INVISIBLE) clearData()
                val lfDev = DataHelper.getInstance().lfDev
                // A session can start only if lfDev exists and is CONNECTED; otherwise a toast is
                // shown and the label stays "开始".
                if (lfDev == null || lfDev.status != CONNECTED) {
                    Toast.makeText(activity, "请先连接设备", Toast.LENGTH_SHORT).show()
                } else {
                    isStopFromMe = false
                    requireView().findViewById<TextView>(R.id.tv_start).text = "结束"
                    // Commands go out in a fixed order (mode, level, time, then start), with a 200
                    // ms pause between each. Only InterruptedException from the sleeps is caught.
                    try {
                        DataHelper.getInstance().setStatusDP(type)
                        Thread.sleep(200)
                        DataHelper.getInstance().setIntensityDP(powerNum)
                        Thread.sleep(200)
                        // Total seconds for the local countdown. For example, 20 minutes and 0
                        // seconds gives 1200, so countDown gets 1,200,000 ms.
                        val time = minutes * 60 + seconds
                        DataHelper.getInstance().setTimeDP(minutes, seconds)
                        Thread.sleep(200)
                        DataHelper.getInstance().startDP()
                        countDown(time * 1000L)
                        viewModel.dpStatus = 1
                        // dpStatus 1 marks a session whose segments are being recorded. tempTime
                        // is the start of the current segment, and recordList starts empty.
                        viewModel.tempTime = 0L
                        viewModel.recordList.clear()
                        viewModel.startTime = System.currentTimeMillis()
                        viewModel.tempTime = System.currentTimeMillis()
                        viewModel.recordList = arrayListOf()
                        requireView().findViewById<TextView>(R.id.tv_countdown)
                            .setVisibility(View.VISIBLE)
                        requireView().findViewById<TextView>(R.id.tv_settime)
                            .setVisibility(View.INVISIBLE)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Raised before stopDP and disconnectAll so that the resulting onDisconnect shows
                // no dialog.
                isStopFromMe = true
                // The open segment from tempTime to now is closed at the current level, and the
                // list is sent only if a recorded session was running.
                if (viewModel.dpStatus == 1) {
                    viewModel.dpStatus = 0
                    val endTime = System.currentTimeMillis()
                    viewModel.recordList.add(
                        DPRecordModel.Record(
                            viewModel.tempTime,
                            endTime,
                            powerNum
                        )
                    )
                    viewModel.sendInfo()
                }
                // clearData cancels the timer and resets the time, then the device is told to stop
                // before every connection is dropped.
                clearData()
                DataHelper.getInstance().stopDP()
                Thread.sleep(200)
                HNBleManager.getMANGER().disconnectAll()
                requireView().findViewById<TextView>(R.id.tv_countdown)
                    .setVisibility(View.INVISIBLE)
                requireView().findViewById<TextView>(R.id.tv_settime)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_start).text = "开始"
            }
        }
        // If the head device is connected, a warning dialog is shown. The flow does not wait for
        // it: disconnectAll and the connect dialog still follow.
        requireView().findViewById<TextView>(R.id.tv_connect).setOnClickListener {
            val headDev = DataHelper.getInstance().headDev
            if (headDev != null && headDev.status == CONNECTED) {
                showBleDialog(
                    activity,
                    "提示",
                    resources.getString(R.string.dpmc_name) +
                            "和" + resources.getString(R.string.eeg_name) + "不能同时使用\r" +
                            "若要使用" + resources.getString(R.string.dpmc_name) + "请先断开" + resources.getString(
                        R.string.eeg_name
                    )
                )
            }
            HNBleManager.getMANGER().disconnectAll()
            openConnectDialog()
        }
        // Lowers the level by one if it is above the first. While running, the new level is sent
        // and the segment that just ended is recorded.
        requireView().findViewById<ImageView>(R.id.power_left).setOnClickListener {
            if (power > 0) {
                power--
                requireView().findViewById<ImageView>(R.id.point)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            ASleepApplication.aSleepApplication,
                            powersMaps[power] ?: 0
                        )
                    )
                // powerNum must stay in step with power, because it is the level that later
                // Records and commands use.
                powerNum = power + 1
                val tvStart = requireView().findViewById<TextView>(R.id.tv_start)
                if (tvStart.text.contains("结")) {
                    DataHelper.getInstance().setIntensityDP(power + 1)
                    val endTime = System.currentTimeMillis()
                    // powerNum is already the new level, so powerNum + 1 is the level that was in
                    // force. For example, going from power 3 to 2 sets powerNum to 3 and records
                    // level 4 for the segment that just ended.
                    viewModel.recordList.add(
                        DPRecordModel.Record(
                            viewModel.tempTime,
                            endTime,
                            powerNum + 1
                        )
                    )
                    // The next segment starts where this one ended, so the segments cover the
                    // session without gaps.
                    viewModel.tempTime = endTime
                } else {
                    // When idle, clearData resets the default time to match the new level; for
                    // example, crossing from level 5 to 4 changes it from 20:00 to 40:00.
                    clearData()
                }


            }
        }

        // 向右切换按钮的点击事件
        requireView().findViewById<ImageView>(R.id.power_right).setOnClickListener {
            // Mirror of the left arrow, capped at index 11. Here powerNum - 1 is the level of the
            // segment that just ended; for example, going from power 2 to 3 records level 3 while
            // powerNum becomes 4.
            if (power < 11) {
                power++
                requireView().findViewById<ImageView>(R.id.point)
                    .setImageDrawable(
                        ContextCompat.getDrawable(
                            ASleepApplication.aSleepApplication,
                            powersMaps[power] ?: 0
                        )
                    )
                powerNum = power + 1
                val tvStart = requireView().findViewById<TextView>(R.id.tv_start)
                if (tvStart.text.contains("结")) {
                    DataHelper.getInstance().setIntensityDP(power + 1)
                    val endTime = System.currentTimeMillis()
                    viewModel.recordList.add(
                        DPRecordModel.Record(
                            viewModel.tempTime,
                            endTime,
                            powerNum - 1
                        )
                    )
                    viewModel.tempTime = endTime
                } else {
                    clearData()
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun inflaterRootView(): Int = R.layout.fragment_dpmc


    /**
     * Only request code 1 from DPTimeActivity is handled. Results for 1315 from the location
     * settings screen fall through with no effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing "type" extra keeps the current mode.
                type = data?.getIntExtra("type", type) ?: type
                // The "hour" extra fills minutes and the "minute" extra fills seconds, matching
                // the mm:ss text below. A RESULT_OK with no intent throws at this line.
                minutes = data?.getIntExtra("hour", 0) ?: throw NullPointerException()
                seconds = data?.getIntExtra("minute", 0) ?: throw NullPointerException()
                // Pads each part to two digits; for example, 5 and 7 give "05:07". Showing the
                // countdown and hiding tv_settime also tells the start handler to skip clearData's
                // default.
                requireView().findViewById<TextView>(R.id.tv_countdown).text =
                    (if (minutes < 10) '0' + minutes.toString() else minutes.toString())
                        .toString() + ":" + (if (seconds < 10) "0$seconds" else "" + seconds)
                requireView().findViewById<TextView>(R.id.tv_countdown)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_settime)
                    .setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Cancels any earlier timer so that only one countdown ever updates tv_countdown, then starts
     * a new one that ticks every second.
     */
    private fun countDown(millis: Long) {
        if (timer != null) {
            timer!!.cancel()
        }
        timer = object : CountDownTimer(millis, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished is the remaining time in milliseconds, e.g. 605000 gives 10 and 5, shown as
                // "10:05".
                val minute = (millisUntilFinished / (60 * 1000)).toInt()
                val second = (millisUntilFinished % (60 * 1000) / 1000).toInt()
                val currentTime = (if (minute < 10) "0$minute" else minute.toString()) + ":" +
                        (if (second < 10) "0$second" else second.toString())
                requireView().findViewById<TextView>(R.id.tv_countdown).text = currentTime
            }

            // At the end, the device is stopped and the last segment is sent only if lfDev is
            // still connected. After that, the UI is reset and the device is disconnected in every
            // case.
            override fun onFinish() {
                val device = DataHelper.getInstance().lfDev
                if (device != null && device.status == CONNECTED) {
                    DataHelper.getInstance().stopDP()
                    if (viewModel.dpStatus == 1) {
                        viewModel.dpStatus = 0
                        val endTime = System.currentTimeMillis()
                        viewModel.recordList.add(
                            DPRecordModel.Record(
                                viewModel.tempTime,
                                endTime,
                                powerNum
                            )
                        )
                        viewModel.sendInfo()
                    }
                }
                // Raised before the disconnect so that onDisconnect treats it as this screen's own
                // stop and shows no dialog.
                isStopFromMe = true
                clearData()
                requireView().findViewById<TextView>(R.id.tv_countdown)
                    .setVisibility(View.INVISIBLE)
                requireView().findViewById<TextView>(R.id.tv_settime)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<TextView>(R.id.tv_start).text = "开始"
                // stopDP is sent a second time here, whatever the connection state, 200 ms before
                // tryToDisConnect.
                DataHelper.getInstance().stopDP()
                Thread.sleep(200)
                HNBleManager.getMANGER().tryToDisConnect(DataHelper.getInstance().lfDev?.device)
            }
        }
        timer!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Clears DataHelper's dpType, cancels the countdown, and picks the default length from the
     * level. Levels 5 to 12 get 20:00, and levels 1 to 4 get 40:00.
     */
    fun clearData() {
        DataHelper.getInstance().dpType = -1
        if (powerNum > 4) {
            minutes = 20
            seconds = 0
        } else {
            minutes = 40
            seconds = 0
        }
        timer?.cancel()
    }

    override fun onBlueToothClosed() {
    }

    override fun onStartConnect() {
    }

    /**
     * Reacts only to devices whose name contains "CES"; a null name counts as empty and is
     * ignored. A running session is ended and recorded as if stopped by hand.
     */
    override fun onDisconnect(dev: BleDevice?, isInitiative: Boolean) {
        if (isDestroyView) return
        if (requireView().findViewById<TextView>(R.id.tv_connect) == null) return
        if ((dev?.name
                ?: "").contains("CES") && requireView().findViewById<TextView>(R.id.tv_connect) != null) {
            showOrHideBle(false)
            requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
            // Setting this back below zero makes the handler poll again after the next connect.
            dianliang = -1
            if (requireView().findViewById<TextView>(R.id.tv_start) != null) {
                if (requireView().findViewById<TextView>(R.id.tv_start).text.contains("结")) {
                    // The running session's last segment is closed and sent, as a hand stop does.
                    if (viewModel.dpStatus == 1) {
                        viewModel.dpStatus = 0
                        viewModel.recordList.add(
                            DPRecordModel.Record(
                                viewModel.tempTime,
                                System.currentTimeMillis(),
                                powerNum
                            )
                        )
                        viewModel.sendInfo()
                    }
                    clearData()
                    requireView().findViewById<TextView>(R.id.tv_countdown)
                        .setVisibility(View.INVISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_settime)
                        .setVisibility(View.VISIBLE)
                    requireView().findViewById<TextView>(R.id.tv_start).text = "开始"
                    requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
                }
            }
            // The dialog is shown only when the disconnect was neither started by this screen
            // (isStopFromMe) nor reported as initiative by the library.
            if (!isStopFromMe && !isInitiative) showDialog(
                activity,
                "提示",
                resources.getString(R.string.dpmc_name) + "蓝牙已断开"
            )
        }
    }

    /**
     * For a CES device, this disables the connect button, shows the connected header, and asks for
     * device info. It then starts the once-a-second poll that runs until dianliang is known.
     */
    override fun onConnect(dev: BleDevice?) {
        if (isDestroyView) return
        if (requireView().findViewById<TextView>(R.id.tv_connect) == null) return
        // As in onDisconnect, a null name is treated as empty and ignored.
        if ((dev?.name
                ?: "").contains("CES") && requireView().findViewById<TextView>(R.id.tv_connect) != null) {
            requireView().findViewById<TextView>(R.id.tv_connect).isClickable = false
            Thread.sleep(200)
            showOrHideBle(true)
            Thread.sleep(200)
            DataHelper.getInstance().deviceInfoDP()
            // handleMessage sends deviceInfoDP again every second while dianliang stays negative.
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * A failed connect resets the header to "连接蓝牙" and makes the button tappable again.
     */
    override fun onConnectFail(device: BleDevice?) {
        if (isDestroyView) return
        if (requireView().findViewById<TextView>(R.id.tv_connect) == null) return
        showOrHideBle(false)
        if (requireView().findViewById<TextView>(R.id.tv_connect) != null)
            requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
    }

    /**
     * When a scan finds the MAC already stored in lfDev, this updates that entry with the new
     * device object, sets its type to 3, marks it CONNECTING and asks HNBleManager to connect. A
     * null MAC matches only when lfDev or its MAC is also null.
     */
    override fun onDeviceScanAdd(bleDevice: BleDevice?) {
        if (isDestroyView) return
        val mac = bleDevice?.mac
        if (mac == DataHelper.getInstance().lfDev?.mac) {
            DataHelper.getInstance().lfDev?.device = bleDevice
            DataHelper.getInstance().lfDev?.type = 3
            DataHelper.getInstance().lfDev?.status = CONNECTING
            HNBleManager.getMANGER().tryToConnect(bleDevice?.mac)
        }
    }

    /**
     * Each time the fragment is shown again, the header and the start label are synced to lfDev's
     * connection state.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (requireView().findViewById<TextView>(R.id.tv_connect) == null) return
            if (DataHelper.getInstance().lfDev != null && DataHelper.getInstance().lfDev?.status == CONNECTED) {
                showOrHideBle(true)
                requireView().findViewById<TextView>(R.id.tv_connect).isClickable = false
            } else {
                showOrHideBle(false)
                requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
                requireView().findViewById<TextView>(R.id.tv_start).text = "开始"
                requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
            }
        }
    }

    /**
     * Same sync as onHiddenChanged. When connected, it also requests device info once, without
     * starting the repeating poll.
     */
    override fun onResume() {
        super.onResume()
        if (requireView().findViewById<TextView>(R.id.tv_connect) == null) return
        if (DataHelper.getInstance().lfDev != null && DataHelper.getInstance().lfDev?.status == CONNECTED) {
            showOrHideBle(true)
            requireView().findViewById<TextView>(R.id.tv_connect).isClickable = false
            DataHelper.getInstance().deviceInfoDP()
        } else {
            showOrHideBle(false)
            requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
            requireView().findViewById<TextView>(R.id.tv_start).text = "开始"
            requireView().findViewById<TextView>(R.id.tv_connect).isClickable = true
        }
    }

    /**
     * Confirm dialog offered when location services are off. "确定" opens the system location
     * settings with request code 1315, and "取消" only closes it.
     */
    fun showRequireDialog(context: Context, title: String?, msg: String?) {
        var dialog = DeleteConfirmDialog(context)
        if (!title.isNullOrEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(msg)
        dialog.setYesOnclickListener("确定", object : DeleteConfirmDialog.onYesOnclickListener {
            override fun onYesClick() {
                dialog.dismiss();
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivityForResult(intent, 1315)
            }
        })
        dialog.setNoOnclickListener("取消", object : DeleteConfirmDialog.onNoOnclickListener {
            override fun onNoClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Unregisters everything registered in onViewCreated. It also drops pending poll messages and
     * the timer, whose callbacks would otherwise call requireView after the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        HNBleManager.getMANGER().deleteObserver(this)
        HNBleManager.getMANGER().setBlueToothConnectListener(null)
        DataHelper.getInstance().dpDataListener = null
        handler.removeMessages(1)
        timer?.cancel()
    }

    /**
     * showDialog, showDialog2 and showDialog3 each build a NormalDialog with an optional title,
     * the message, and a single "知道了" button that closes it.
     */
    fun showDialog(context: Context?, title: String?, msg: String?) {
        var dialog = NormalDialog(context)
        if (!title.isNullOrEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(msg)
        dialog.setYesOnclickListener("知道了", object : NormalDialog.onYesOnclickListener {
            override fun onYesClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    fun showDialog2(context: Context?, title: String?, msg: String?) {
        var dialog = NormalDialog(context)
        if (!title.isNullOrEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(msg)
        dialog.setYesOnclickListener("知道了", object : NormalDialog.onYesOnclickListener {
            override fun onYesClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    fun showDialog3(context: Context?, title: String?, msg: String?) {
        var dialog = NormalDialog(context)
        if (!title.isNullOrEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(msg)
        dialog.setYesOnclickListener("知道了", object : NormalDialog.onYesOnclickListener {
            override fun onYesClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Parses raw replies from DataHelper. It reads data[3] and data[18] on every call, so any
     * array shorter than 19 bytes throws ArrayIndexOutOfBoundsException.
     */
    override fun onDPDataChange(data: ByteArray) {
        // Either byte pattern shows the same warning dialog, so a reply that matches both shows it
        // twice.
        if (data[1] == 0x51.toByte() && data[4] == 0x01.toByte()) showDialog3(
            activity,
            "提示",
            "检测到耳夹脱落，请重新佩戴"
        )
        if (data[3] == 0x51.toByte() && data[4] == 0x01.toByte()) showDialog3(
            activity,
            "提示",
            "检测到耳夹脱落，请重新佩戴"
        )
        if (data[18] == 0x4c.toByte()) {
            // Indexes 14 and 15 are ASCII digits, and subtracting 0x30 turns each into its value.
            // For example, the bytes '8' and '5' give 8 * 10 + 5 = 85. A non-negative result also
            // ends the handler's polling.
            dianliang = (data[14] - 0x30) * 10 + (data[15] - 0x30)
            requireView().findViewById<TextView>(R.id.tv_dianliang)?.text = "$dianliang"
        }
    }

    /**
     * Switches the header between the connected form (barriers, dianliang value, BLE icon and
     * device name) and the bare "连接蓝牙" button.
     */
    fun showOrHideBle(isConnect: Boolean) {
        if (isConnect) {
            val name = DataHelper.getInstance().lfDev?.name
            requireView().findViewById<View>(R.id.barrier2).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_dianliang).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.barrier).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_ble).visibility = View.VISIBLE
            // Only values above zero are shown, so both 0 and the unknown -1 appear as "--".
            requireView().findViewById<TextView>(R.id.tv_dianliang).text =
                (if (dianliang > 0) dianliang.toString() else "--");
            requireView().findViewById<TextView>(R.id.tv_connect).text = "设备编号:" + name;
        } else {
            requireView().findViewById<View>(R.id.barrier2).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_dianliang).visibility = View.GONE
            requireView().findViewById<View>(R.id.barrier).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.img_ble).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_connect).text = "连接蓝牙"
        }
    }

    // 在收到电量之前，每秒查询一次设备信息
    val handler: Handler = object : Handler() {
        // The poll stops on its own once dianliang is non-negative. It also stops when
        // onDestroyView removes message 1.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg == null) return;
            if (msg.what == 1
                && dianliang < 0
            ) {
                DataHelper.getInstance().deviceInfoDP()
                sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    /**
     * Like showDialog, but the single button reads "确定"; it is used for the warning shown before
     * connecting while the head device is connected.
     */
    fun showBleDialog(context: Context?, title: String?, msg: String?) {
        var dialog = NormalDialog(context)
        if (!title.isNullOrEmpty()) {
            dialog.setTitle(title)
        }
        dialog.setMessage(msg)
        dialog.setYesOnclickListener("确定", object : NormalDialog.onYesOnclickListener {
            override fun onYesClick() {
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    /**
     * Checks conditions in order: location services, then permissions, then whether Bluetooth is
     * on, then whether a stored device list with an lfDev exists. Only the last case opens
     * bleDialog.
     */
    private fun openConnectDialog() {
        val activity = activity
                    if (SystemUtils.isLocationEnable(activity)) {
                        if (EasyPermissions.hasPermissions(
                                requireContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        ) {
                            val instance: BleManager = BleManager.getInstance()
                            // If Bluetooth is off, this only asks to enable it; the user must tap
                            // connect again afterwards.
                            if (!instance.isBlueEnable()) {
                                BleManager.getInstance().enableBluetooth()
                            } else if (DataHelper.getInstance().myDeviceSize() > 0 && DataHelper.getInstance().lfDev != null) {
                                HNBleManager.getMANGER().disconnectAll()
                                bleDialog.isLF = true
                                bleDialog.show(activity?.supportFragmentManager!!, "ble")
                            } else {
                                // Shown when no devices are stored, or when none of them is the
                                // lfDev.
                                noDeviceDialog.show(activity?.supportFragmentManager!!, "nodevice")
                            }
                        } else {
                            // Permissions are requested with code 11 on the activity, so the
                            // result goes to the activity rather than to this fragment.
                            if (activity != null) {
                                EasyPermissions.requestPermissions(
                                    activity,
                                    "权限申请",
                                    11,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION
                                )
                            }
                        }

                    } else {
                        showRequireDialog(
                            requireActivity(),
                            "提示",
                            "您手机未开启位置服务，是否去开启？"
                        )
                    }
                }
    /**
     * Created once on first use and shown again on later taps.
     */
    private val noDeviceDialog: NoDeviceDialog by lazy {
        NoDeviceDialog()
    }
}
