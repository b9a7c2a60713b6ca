package com.prirofen.asleep.device

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.bluetooth.BluetoothAdapter
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanlavan.libble.BleManager
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.AppHost
import com.prirofen.asleep.R
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.sleepData.RealMonitorService
import com.prirofen.asleep.view.monitor.SleepActivity
import com.prirofen.asleep.view.music.ForegroundService
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.comm.bean.dto.BluetoothDeviceCreateDto
import com.prirofen.comm.repository.BluetoothDeviceRepository
import com.prirofen.device.Peripheral
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The phone the Bluetooth tests run on, and the ways a test waits for and reads the screen. */
object Bench {
    /** The phone as its user set it up: location, the app's permissions, Bluetooth. */
    fun phone(bluetooth: Boolean = true, location: Boolean = true, permissions: Boolean = true) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(LocationManager::class.java)).run {
            setLocationEnabled(location)
            setProviderEnabled(LocationManager.GPS_PROVIDER, location)
            setProviderEnabled(LocationManager.NETWORK_PROVIDER, location)
        }
        if (permissions) shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH
        )
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth)
    }

    /** The app's Bluetooth singletons as a new process holds them: Robolectric keeps them from one test to the next. */
    fun reset() {
        DataHelper.instance.run {
            stopCheck()
            isSleep = false
            canToSleep = false
            dpType = -1
            headDev = null; chestDev = null; handDev = null; lfDev = null
            dataListener = null; batteryListener = null; dpDataListener = null
            hr = -1; ox = -1; te = -1f; pt = -1; eegType = 1
        }
        BleManager.getInstance().disconnectAllDevice()
        BleManager::class.java.getDeclaredField("scanCallback").run { isAccessible = true; set(BleManager.getInstance(), null) }
        HNBleManager::class.java.getDeclaredField("observers").run {
            isAccessible = true
            @Suppress("UNCHECKED_CAST")
            (get(HNBleManager.getMANGER()) as MutableList<Any>).run { clear(); add(DataHelper.instance) }
        }
        HNBleManager.getMANGER().setBlueToothConnectListener(null)
    }

    /** Binds the devices to the signed-in account through the app's repository. */
    fun bind(vararg devices: Peripheral) = runBlocking {
        for (d in devices) assertTrue(BluetoothDeviceRepository.addDevice(BluetoothDeviceCreateDto("", d.name, "", d.mac)).isOk())
    }

    /** Opens the app on its Sleep tab, the given devices bound; with [connect], connects them from there ("连接蓝牙"). */
    fun sleepTab(vararg devices: Peripheral, connect: Boolean = true): MainActivity {
        bind(*devices)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { main.findViewById<TextView>(R.id.tv_lj) != null && DataHelper.instance.myDeviceSize() >= devices.size }
        if (connect) {
            main.findViewById<TextView>(R.id.tv_lj).performClick()
            until { devices.all { it.subscribed } }
            pass(3000)
        }
        return main
    }

    /** Connects bound devices the way the app's screens do, for tests that need a live link and no screen. */
    fun connect(vararg devices: Peripheral) {
        HNBleManager.getMANGER().setBlueToothConnectListener(object : HNBleManager.BlueToothConnectListener {
            override fun onStartConnect() {}
            override fun onConnectFail(device: BleDevice?) {}
            override fun onBlueToothClosed() {}
            override fun onDeviceScanAdd(device: BleDevice?) {}
        })
        for (d in devices) HNBleManager.getMANGER().tryToConnect(d.mac)
        until { devices.all { it.subscribed } }
    }

    /** Runs the services a monitoring session starts, as the host would, with the app in the foreground unless told otherwise. */
    fun runServices(foreground: Boolean = true): List<ServiceController<out Service>> {
        val app = RuntimeEnvironment.getApplication()
        inForeground(foreground)
        val session = listOf(ForegroundService::class.java.name, RealMonitorService::class.java.name)
        return generateSequence { shadowOf(app).nextStartedService }.filter { it.component?.className in session }.map {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
        }.toList()
    }

    /** Puts the app's screen, or another app's, on top of the running tasks. */
    fun inForeground(foreground: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            topActivity = if (foreground) ComponentName(app, SleepActivity::class.java) else ComponentName("com.android.launcher3", "com.android.launcher3.Launcher")
        }))
    }

    /** Runs the main looper, moving its clock [step] ms a turn, until [done]; gives up after about [seconds] s. */
    fun until(seconds: Int = 10, step: Long = 0, what: () -> Any? = { null }, done: () -> Boolean) {
        repeat(seconds * 50) {
            if (step > 0) ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS) else ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: ${what()}")
    }

    /** The activities started since the last call. */
    fun started(): List<String> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .map { it.component?.className ?: it.action!! }.toList()

    /** Moves the main looper's clock on by [ms]. */
    fun pass(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /** The texts of the activity and of the dialogs showing over it. */
    fun texts(activity: Activity): List<String> =
        AppHost.texts(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { AppHost.texts(it.window!!.decorView) }

    /** Clicks the shown view whose text is [text] (in the activity or a dialog over it). */
    fun click(activity: Activity, text: String) {
        val roots = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        roots.reversed().firstNotNullOfOrNull { find(it, text) }?.performClick() ?: throw AssertionError("no \"$text\" in ${texts(activity)}")
        ShadowLooper.idleMainLooper()
    }

    private fun find(view: View, text: String): View? =
        if (view.visibility != View.VISIBLE) null
        else if (view is TextView && view.text.toString() == text) view
        else if (view is ViewGroup) (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) } else null
}
