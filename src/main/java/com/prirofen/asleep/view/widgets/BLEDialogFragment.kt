/*
 * Shows a dialog that lists saved sleep-monitor devices from DataHelper, scans for them and
 * connects each one found, updating the rows as statuses change. When isLF is set the list is the
 * single lfDev; otherwise it is whichever of the head, chest and hand devices have a MAC.
 * deviceList holds the same objects that DataHelper holds, so status changes made through
 * DataHelper appear in the adapter. After 8 seconds a scan times out, and any device still not
 * connected is marked DISCONNECT. Once every listed device connects, the dialog closes itself 3
 * seconds later. Closing stops the scan, removes the observer and any pending messages, then
 * notifies numListener.
 */
package com.prirofen.asleep.view.widgets

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.IBTObserver
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CHEST_TYPE
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.CONNECTING
import com.prirofen.asleep.sleepData.DISCONNECT
import com.prirofen.asleep.sleepData.HAND_TYPE
import com.prirofen.asleep.sleepData.HEAD_TYPE
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.monitor.DeviceAdapter
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.asleep.view.monitor.MonitorFragment

/**
 * Dialog that scans for the saved devices, connects each one it finds, and calls
 * numListener.onConnectNumChange when dismissed. The system re-creates it without a listener.
 */
class BLEDialogFragment(private val numListener: MonitorFragment.ConnectCallback? = null) : DialogFragment(),
    HNBleManager.BlueToothConnectListener, IBTObserver {

    /**
     * Chooses between the single lfDev and the head, chest and hand devices; initView reads it, so
     * it must be set before the view is created.
     */
    var isLF = false
    private val deviceList by lazy { ArrayList<HNBleDevice>() }

    /**
     * Created lazily on first use, which requires the fragment to be attached to an activity.
     */
    private val deviceAdapter by lazy { DeviceAdapter(activity!!, deviceList) }

    @SuppressLint("HandlerLeak")
    private val timeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                // A device counts as failed when it has no BleDevice or the manager reports it
                // disconnected; a null holder is skipped by the safe call.
                if (!isLF) {
                    if (DataHelper.instance.headDev?.device == null || !HNBleManager.getMANGER()
                            .isConnected(DataHelper.instance.headDev?.device)
                    ) {
                        DataHelper.instance.headDev?.status = DISCONNECT
                        deviceAdapter.notifyDataSetChanged()
                    }

                    if (DataHelper.instance.chestDev?.device == null || !HNBleManager.getMANGER()
                            .isConnected(DataHelper.instance.chestDev?.device)
                    ) {
                        DataHelper.instance.chestDev?.status = DISCONNECT
                        deviceAdapter.notifyDataSetChanged()
                    }

                    if (DataHelper.instance.handDev?.device == null || !HNBleManager.getMANGER()
                            .isConnected(DataHelper.instance.handDev?.device)
                    ) {
                        DataHelper.instance.handDev?.status = DISCONNECT
                        deviceAdapter.notifyDataSetChanged()
                    }
                } else {
                    if (DataHelper.instance.lfDev?.device == null || !HNBleManager.getMANGER()
                            .isConnected(DataHelper.instance.lfDev?.device)
                    ) {
                        DataHelper.instance.lfDev?.status = DISCONNECT
                        deviceAdapter.notifyDataSetChanged()
                    }
                }
                // The scan is cancelled only after the statuses are set, so a timeout always ends
                // the current scan.
                HNBleManager.getMANGER().cancelScan()
            } else if (msg.what == 2) {
                this@BLEDialogFragment.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // initView runs before the view is returned, so the listeners are registered and the first
        // scan starts during view creation.
        return inflater.inflate(R.layout.dialog_ble, container).also { initView(it) }

    }

    override fun onStart() {
        super.onStart()
        val window = dialog!!.window
        window?.let {
            window.setBackgroundDrawable(ColorDrawable(0))
            val attributes = window.attributes
            attributes.gravity = Gravity.CENTER//中间
            val display = activity?.windowManager!!.defaultDisplay
            // The height follows the row count: for example, 2 devices on a display 2000 px tall
            // give 800 px, and 0 or more than 3 fall back to 0.3. The width is 0.9 of the display
            // width. onStart runs after initView, so deviceList is already filled.
            val percent = when (deviceList.size) {
                1 -> 0.3
                2 -> 0.4
                3 -> 0.55
                else -> 0.3
            }
            display.let {
                attributes.width = (it.width * 0.9).toInt()//宽度
                attributes.height = (it.height * percent).toInt()//高度
            }
            window.attributes = attributes
        }
    }

    private fun initView(view: View) {
        HNBleManager.getMANGER().setBlueToothConnectListener(this)
        HNBleManager.getMANGER().addObserver(this)
        val startConnect = view.findViewById<TextView>(R.id.start_connect)
        startConnect.setOnClickListener {
            initDevice()
            deviceAdapter.notifyDataSetChanged()

            HNBleManager.getMANGER().startScan()
            // Removing the pending timeout first gives the new scan a full 8 seconds rather than
            // the rest of the old window.
            timeHandler.removeMessages(0)
            timeHandler.sendEmptyMessageDelayed(0, 8000)
        }


        val imgClose = view.findViewById<ImageView>(R.id.img_close)
        imgClose.setOnClickListener {
            this.dismiss()
        }

        // Cleared before refilling so that repeated calls never list a device twice; saved devices
        // without a MAC are left out.
        deviceList.clear()
        if (isLF) {
            if (DataHelper.instance.lfDev?.mac != null) {
                deviceList.add(DataHelper.instance.lfDev!!)
                DataHelper.instance.lfDev?.status = CONNECTING
            }

        } else {
            if (DataHelper.instance.headDev?.mac != null) {
                deviceList.add(DataHelper.instance.headDev!!)
            }
            if (DataHelper.instance.chestDev?.mac != null) {
                deviceList.add(DataHelper.instance.chestDev!!)
            }
            if (DataHelper.instance.handDev?.mac != null) {
                deviceList.add(DataHelper.instance.handDev!!)
            }
        }
        // Devices that are already connected keep CONNECTED; every other device shows CONNECTING
        // while the scan runs.
        initDevice()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = deviceAdapter

        HNBleManager.getMANGER().startScan()
        timeHandler.sendEmptyMessageDelayed(0, 8000)
    }

    private fun initDevice() {
        deviceList.forEach {
            //未连接
            if (it.device == null || it.status != CONNECTED) {
                it.status = CONNECTING
            }
        }
    }

    override fun onBlueToothClosed() {

    }

    override fun onDeviceScanAdd(bleDevice: BleDevice?) {
        if (!isLF) {
            // Only the first matching branch runs, so if two saved devices share a MAC, head wins
            // over chest and chest wins over hand.
            when {
                bleDevice?.mac == DataHelper.instance.headDev?.mac -> {
                    DataHelper.instance.headDev?.device = bleDevice
                    DataHelper.instance.headDev?.type = HEAD_TYPE
                    DataHelper.instance.headDev?.status = CONNECTING
                    HNBleManager.getMANGER().tryToConnect(bleDevice?.mac)
                    deviceAdapter.notifyDataSetChanged()
                }
                bleDevice?.mac == DataHelper.instance.chestDev?.mac -> {
                    DataHelper.instance.chestDev?.device = bleDevice
                    DataHelper.instance.chestDev?.type = CHEST_TYPE
                    DataHelper.instance.chestDev?.status = CONNECTING
                    HNBleManager.getMANGER().tryToConnect(bleDevice?.mac)
                    deviceAdapter.notifyDataSetChanged()
                }
                bleDevice?.mac == DataHelper.instance.handDev?.mac -> {
                    DataHelper.instance.handDev?.device = bleDevice
                    DataHelper.instance.handDev?.type = HAND_TYPE
                    DataHelper.instance.handDev?.status = CONNECTING
                    HNBleManager.getMANGER().tryToConnect(bleDevice?.mac)
                    deviceAdapter.notifyDataSetChanged()
                }
            }
        } else {
            if (bleDevice?.mac == DataHelper.instance.lfDev?.mac) {
                DataHelper.instance.lfDev?.device = bleDevice
                DataHelper.instance.lfDev?.type = 3
                DataHelper.instance.lfDev?.status = CONNECTING
                HNBleManager.getMANGER().tryToConnect(bleDevice?.mac)
                deviceAdapter.notifyDataSetChanged()
            }
        }

    }

    override fun onConnectFail(device: BleDevice?) {

    }

    override fun onDisconnect(dev: BleDevice?, isInitiative: Boolean) {
        // Only redraws the rows; this method changes no status.
        deviceAdapter.notifyDataSetChanged()
    }

    //如果链接设备都上了，直接关闭
    override fun onConnect(dev: BleDevice?) {
        deviceAdapter.notifyDataSetChanged()
        // && binds tighter than ||, so this is either every listed non-LF device counted as
        // connected or the LF device being CONNECTED. For example, with 3 rows and connectSize()
        // returning 3, the dialog closes after 3 s.
        if (!isLF && DataHelper.Companion.instance.connectSize() == deviceList.size ||
            isLF && DataHelper.instance.lfDev?.status == CONNECTED) {
            timeHandler.sendEmptyMessageDelayed(2, 3000)
        }
    }

    override fun onStartConnect() {

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stopping the scan and removing the observer here keeps late scan or connect callbacks
        // from touching this dialog after it closes.
        HNBleManager.getMANGER().cancelScan()
        HNBleManager.getMANGER().deleteObserver(this)
        timeHandler.removeMessages(0)
        timeHandler.removeMessages(2)
        // numListener is null when the system re-creates the dialog, and then nothing is notified.
        numListener?.onConnectNumChange()
    }
}
