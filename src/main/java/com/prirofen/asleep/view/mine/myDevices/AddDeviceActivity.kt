/*
 * Shows the user's saved sleep-monitoring Bluetooth devices and lets them scan for new ones.
 * onCreate fills the list from the four device slots held by DataHelper through initDevice. If no
 * slot has a MAC, it fetches devices from the server on a coroutine, writes them into those slots
 * and posts message 1 to timeHandler, which rebuilds the list on the main thread. Scanning runs
 * through openConnectDialog, which checks location service, permissions and Bluetooth before
 * toScan. toScan starts a scan that timeHandler stops after five seconds. The isScanning flag is
 * shared by toScan, timeHandler and onStop.
 */
package com.prirofen.asleep.view.mine.myDevices

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanlavan.libble.BleManager
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CHEST_TYPE
import com.prirofen.asleep.sleepData.DISCONNECT
import com.prirofen.asleep.sleepData.HAND_TYPE
import com.prirofen.asleep.sleepData.HEAD_TYPE
import com.prirofen.asleep.sleepData.LF_TYPE
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.utils.SystemUtils
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog
import com.prirofen.comm.repository.BluetoothDeviceRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

class AddDeviceActivity : BaseActivity(), HNBleManager.BlueToothConnectListener, EasyPermissions.PermissionCallbacks {
    /**
     * deviceAdapter holds this same list instance, so every change to it must be followed by
     * notifyDataSetChanged for the RecyclerView to show it.
     */
    private val deviceList: ArrayList<HNBleDevice> by lazy { ArrayList<HNBleDevice>() }
    private val deviceAdapter: AddDeviceAdapter by lazy {AddDeviceAdapter(this, deviceList)}
    /**
     * Guards toScan against starting a second scan and queuing a second timeout; it is cleared by
     * the timeout message and by onStop.
     */
    private var isScanning = false

    private val anim: Animation by lazy {
        AnimationUtils.loadAnimation(this, R.animator.rotate)
    }

    /**
     * Compared case-insensitively with "oppo" in onActivityResult, where that brand's result code
     * 1 is also taken as Bluetooth being turned on.
     */
    var brand = Build.BRAND //获取手机品牌厂商
    var model = Build.MODEL //获取手机型号

    override fun getLayoutRes(): Int {
        return R.layout.activity_add_device
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<RecyclerView>(R.id.recycler_scan).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_scan).adapter = deviceAdapter
        HNBleManager.getMANGER().setBlueToothConnectListener(this)
        findViewById<Toolbar>(R.id.toolbar).run {
            setNavigationIcon(R.mipmap.ic_return)
            findViewById<TextView>(R.id.tv_title).text = "我的设备"
            findViewById<TextView>(R.id.tv_add).setOnClickListener {
                openConnectDialog()
            }
            setNavigationOnClickListener {
                finish()
            }
        }
        anim.interpolator = LinearInterpolator()
        findViewById<ImageView>(R.id.scan).setOnClickListener {
            openConnectDialog()
        }
        initDevice()
        //从服务器获取数据
        if (deviceList.size == 0) {
            // GlobalScope.launch without a dispatcher runs off the main thread, so the views are
            // not touched here; the result reaches the UI only through timeHandler.
            GlobalScope.launch {
                val response = BluetoothDeviceRepository.queryDevices()
                if (response.isOk()) {
                    response.data?.let {
                        for (deviceInfo in it) {
                            // The name substring picks the slot: EEG goes to headDev (1), ECG to
                            // chestDev (2), WCH to handDev (3) and CES to lfDev (4). The first
                            // match wins, other or missing names are skipped, and a later entry
                            // for the same slot replaces an earlier one.
                            if (deviceInfo.deviceName?.contains("EEG") == true) {
                                DataHelper.getInstance().headDev =
                                    HNBleDevice(
                                        null,
                                        deviceInfo.deviceName,
                                        deviceInfo.equipmentMac,
                                        DISCONNECT,
                                        HEAD_TYPE
                                    )
                            } else if (deviceInfo.deviceName?.contains("ECG") == true) {
                                DataHelper.getInstance().chestDev =
                                    HNBleDevice(
                                        null,
                                        deviceInfo.deviceName,
                                        deviceInfo.equipmentMac,
                                        DISCONNECT,
                                        CHEST_TYPE
                                    )
                            } else if (deviceInfo.deviceName?.contains("WCH") == true) {
                                DataHelper.getInstance().handDev =
                                    HNBleDevice(
                                        null,
                                        deviceInfo.deviceName,
                                        deviceInfo.equipmentMac,
                                        DISCONNECT,
                                        HAND_TYPE
                                    )
                            } else if (deviceInfo.deviceName?.contains("CES") == true) {
                                DataHelper.getInstance().lfDev =
                                    HNBleDevice(
                                        null,
                                        deviceInfo.deviceName,
                                        deviceInfo.equipmentMac,
                                        DISCONNECT,
                                        LF_TYPE
                                    )
                            }
                        }
                        // Sent once after every entry has been placed, so initDevice rebuilds the
                        // list a single time on the handler's thread.
                        timeHandler.sendEmptyMessage(1)
                    }
                }
            }
        }
        // Only asks to enable Bluetooth when it is off; the scan itself starts later from
        // onActivityResult with request code 1.
        findViewById<ImageView>(R.id.bg1).setOnClickListener {
            val bleManager = BleManager.getInstance()
            if (!bleManager.isBlueEnable) {
                // For this intent Android returns the granted discoverable time in seconds as the
                // result code, 120 by default, and that is why onActivityResult accepts 120 as
                // success.
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 1)
            }
        }
    }

    /**
     * Rebuilds the list from the slots in a fixed order: head, chest, hand, then lf. A slot that
     * is null or has a null MAC is skipped. Clearing first also drops any devices added by a scan,
     * since those are never written to DataHelper.
     */
    private fun initDevice() {
        deviceList.clear()
        with(DataHelper.getInstance().headDev) {
            if (this?.mac != null) {
                deviceList.add(this)
            }
        }
        with(DataHelper.getInstance().chestDev) {
            if (this?.mac != null) {
                deviceList.add(this)
            }
        }
        with(DataHelper.getInstance().handDev) {
            if (this?.mac != null) {
                deviceList.add(this)
            }
        }
        with(DataHelper.getInstance().lfDev) {
            if (this?.mac != null) {
                deviceList.add(this)
            }
        }
        deviceAdapter.notifyDataSetChanged()
        initBleIcon()
    }

    /**
     * Created while the activity is constructed, so it runs on the main looper. what 0 is the scan
     * timeout, what 1 is the end of the server fetch, and any other value is ignored.
     */
    private val timeHandler = object:Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if(msg.what == 0){
                HNBleManager.getMANGER().cancelScan()
                findViewById<ImageView>(R.id.scan).clearAnimation()
                isScanning = false
            }else if(msg.what == 1){
                initDevice()
            }
        }
    }
    /**
     * Refreshes the Bluetooth status label from the adapter's current state; it is called from
     * initDevice and after every request-code-1 result.
     */
    private fun initBleIcon() {
        if (!BleManager.getInstance().isBlueEnable) {
            findViewById<TextView>(R.id.lykq).text = "手机蓝牙未开启"
            findViewById<TextView>(R.id.lykq).setTextColor(resources.getColor(R.color.report_status_more_worse))
        } else {
            findViewById<TextView>(R.id.lykq).text = "蓝牙已开启"
            findViewById<TextView>(R.id.lykq).setTextColor(resources.getColor(R.color.ble_text))
        }
    }

    override fun onStartConnect() {
    }

    override fun onConnectFail(device: BleDevice?) {
    }

    override fun onBlueToothClosed() {
    }

    /**
     * Skips a scanned device when any listed entry has an equal name, so a device sharing a saved
     * device's name but with another address is not shown. New entries are appended after the
     * saved ones.
     */
    override fun onDeviceScanAdd(bleDevice: BleDevice?) {
        for (dev in deviceList) {
            if (dev.name.equals(bleDevice?.name)) {
                return
            }
        }
        val dev = HNBleDevice(bleDevice, bleDevice?.name)
        deviceList.add(dev)
        deviceAdapter.notifyDataSetChanged()
    }

    /**
     * Runs in this order: location service, then the four permissions, then Bluetooth state. If
     * location is off, a dialog offers the settings screen. If permissions are missing, request 11
     * goes out and a grant comes back through onPermissionsGranted. If Bluetooth is off, request 1
     * asks to enable it. Only when all checks pass does the scan start right away.
     */
    fun openConnectDialog(){
        if (SystemUtils.isLocationEnable(this)) {
            val hasPermission = EasyPermissions.hasPermissions(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_COARSE_LOCATION)
            if(hasPermission){
                val bleManager = BleManager.getInstance()
                if(!bleManager.isBlueEnable){
                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 1)
                }else{
                    toScan()
                }
            }else{
                EasyPermissions.requestPermissions(
                    this,
                    "权限申请",
                    11,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
        }else{
            showRequireDialog(this,"提示","您手机未开启位置服务，是否去开启？")
        }
    }

    /**
     * Each call that passes the isScanning check gives the scan a fixed 5000 ms before message 0
     * cancels it and stops the icon animation.
     */
    private fun toScan() {
        if(!isScanning){
            isScanning = true
            HNBleManager.getMANGER().startScan()
            findViewById<ImageView>(R.id.scan).startAnimation(anim)
            timeHandler.sendEmptyMessageDelayed(0,5000)
        }
    }

    /**
     * Drops the pending timeout and resets the flag, so toScan can start a new scan after the
     * activity returns.
     */
    override fun onStop() {
        super.onStop()
        timeHandler.removeMessages(0)
        findViewById<ImageView>(R.id.scan).clearAnimation()
        isScanning = false
    }

    /**
     * Starts a scan for any request code, whatever subset of permissions the callback reports as
     * granted.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        toScan()
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Request code 1 comes from both Bluetooth-enable paths. A scan starts on RESULT_OK (-1), on
     * 120, or on 1 for the "oppo" brand; any other code, such as RESULT_CANCELED (0), only updates
     * the status label. Request 1315 from the location settings is not handled here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if(brand.equals("oppo",true) && resultCode == 1){
                toScan()
            }else if(resultCode == Activity.RESULT_OK||resultCode ==120){
                toScan()
            }
            initBleIcon()
        }
    }

    /**
     * Sets the title only when it is non-null and non-empty. "确定" closes the dialog and opens the
     * location settings with request code 1315, while "取消" only closes it.
     */
    fun showRequireDialog(context: Context, title: String?, msg: String?){
        var selfDialog = DeleteConfirmDialog(context)
        if (title != null && !title!!.isEmpty()) {
            selfDialog.setTitle(title)
        }
        selfDialog.setMessage(msg)
        selfDialog.setYesOnclickListener("确定", object : DeleteConfirmDialog.onYesOnclickListener {
            override fun onYesClick() {
                selfDialog.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivityForResult(intent,1315)
            }
        })
        selfDialog.setNoOnclickListener("取消", object : DeleteConfirmDialog.onNoOnclickListener {
            override fun onNoClick() {
                selfDialog.dismiss()
            }
        })
        selfDialog.show()
    }
}
