/*
 * Shows the devices already stored in the `DataHelper` singleton as a list, and lets the user open
 * `AddDeviceActivity` from the toolbar's add button. `onCreate` attaches the adapter, wires the
 * toolbar, and then fills the list once through `initDevice`. The add button goes through
 * `openConnectDialog`. It starts the add screen only when both storage-write and coarse-location
 * permissions are held. Otherwise it asks for them through `EasyPermissions`.
 */
package com.prirofen.asleep.view.mine.myDevices

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.monitor.HNBleDevice

import pub.devrel.easypermissions.EasyPermissions

class MyDeviceActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    /**
     * The adapter is built over this same list object, so the adapter sees any change made here,
     * but only once `notifyDataSetChanged` is called.
     */
    private val deviceList: ArrayList<HNBleDevice> by lazy { arrayListOf<HNBleDevice>() }
    private val deviceAdapter: AddDeviceAdapter by lazy { AddDeviceAdapter(this, deviceList) }

    override fun getLayoutRes(): Int {
        return R.layout.activity_mydevice
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val recyclerScan = findViewById<RecyclerView>(R.id.recycler_scan)
        recyclerScan.layoutManager = LinearLayoutManager(this)
        recyclerScan.adapter = deviceAdapter
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_return)
        toolbar.findViewById<TextView>(R.id.tv_title).text = "我的设备"

        toolbar.findViewById<TextView>(R.id.tv_add).setOnClickListener {
            openConnectDialog()
        }

        toolbar.setNavigationOnClickListener {
            finish()
        }

        initDevice()
    }

    /**
     * Checks the four `DataHelper` slots in a fixed order: head, chest, hand, `lf`. A slot is
     * added only when it is non-null and its `mac` is non-null. For example, if only the chest and
     * hand slots hold a `mac`, the list shows two rows in that order. The list is never cleared
     * here, so calling this a second time would add the same devices again.
     */
    private fun initDevice() {
        // 恢复已连接的设备
        if (DataHelper.getInstance().headDev?.mac != null) {
            deviceList.add(DataHelper.getInstance().headDev!!)
        }
        if (DataHelper.getInstance().chestDev?.mac != null) {
            deviceList.add(DataHelper.getInstance().chestDev!!)
        }
        if (DataHelper.getInstance().handDev?.mac != null) {
            deviceList.add(DataHelper.getInstance().handDev!!)
        }
        if (DataHelper.getInstance().lfDev?.mac != null) {
            deviceList.add(DataHelper.getInstance().lfDev!!)
        }
        deviceAdapter.notifyDataSetChanged()
    }

    /**
     * If either permission is missing, both are requested together with request code 11, and the
     * add screen is not started on this tap. `onPermissionsGranted` is empty, so the add screen
     * opens only from this method.
     */
    fun openConnectDialog() {
        val perms = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        if (EasyPermissions.hasPermissions(this, *perms)) {
            startActivity(Intent(this, AddDeviceActivity::class.java))
        } else {
            // 申请权限
            EasyPermissions.requestPermissions(
                this, "权限申请", 11,
                *perms
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
    }

}
