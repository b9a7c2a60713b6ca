/*
 * Tests binding, unbinding and connecting Bluetooth monitors through the app's screens and
 * HNBleManager, using Bench and the device objects HeadBand and ChestPatch. Each test clears the
 * Bluetooth singletons Robolectric keeps between tests, then signs in. The scan test switches the
 * phone's location, permissions and Bluetooth on one at a time and checks the step each one leads
 * to. The other tests bind devices through the repository, connect them from the Sleep tab or
 * HNBleManager, and wait with Bench.until on the device objects' subscribed flag, the connected
 * list, labels or dialog fragments.
 */
package com.prirofen.asleep.device

import android.bluetooth.BluetoothAdapter
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.mine.myDevices.AddDeviceActivity
import com.prirofen.asleep.view.widgets.BLEDialogFragment
import com.prirofen.comm.bean.dto.BluetoothDeviceCreateDto
import com.prirofen.comm.repository.BluetoothDeviceRepository
import com.prirofen.device.ChestPatch
import com.prirofen.device.Frames
import com.prirofen.device.HeadBand
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DevicesTest {
    @Before
    fun signIn() {
        // Reset runs before sign-in, so DataHelper's device fields are empty and it is again
        // HNBleManager's only observer.
        Bench.reset()
        TestAccount.signIn()
    }

    /**
     * data!! makes the test fail if the query returns no data.
     */
    private fun boundNames() = runBlocking { BluetoothDeviceRepository.queryDevices().data!!.map { it.deviceName to it.equipmentMac } }

    @Test
    fun scanForAndBindAHeadBand() {
        Bench.phone(bluetooth = false, location = false, permissions = false)
        val activity = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        val scan = activity.findViewById<View>(R.id.scan)
        scan.performClick()
        // With location off, scanning stops at the prompt to turn location on.
        assertTrue(Bench.texts(activity).contains("您手机未开启位置服务，是否去开启？"))
        Bench.phone(bluetooth = false, permissions = false)
        scan.performClick()
        // With location on but permissions missing, the scan asks for fine location.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.ACCESS_FINE_LOCATION))
        Bench.phone(bluetooth = false)
        scan.performClick()
        val ask = shadowOf(activity).nextStartedActivityForResult
        // With permissions granted but Bluetooth off, the scan asks the user to turn Bluetooth on
        // and be discoverable.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.intent.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val band = HeadBand()
        // For a discoverable request the result code is the duration in seconds; 120 stands for
        // the user agreeing.
        shadowOf(activity).receiveResult(ask.intent, 120, null)
        Bench.until { Bench.texts(activity).contains(band.name) }
        // After the band first appears, the looper clock moves on five more seconds before the
        // list is checked.
        Bench.pass(5000)
        assertTrue(Bench.texts(activity).toString(), Bench.texts(activity).containsAll(listOf("蓝牙已开启", "脑电头环", "添加")))
        activity.findViewById<RecyclerView>(R.id.recycler_scan).getChildAt(0).findViewById<View>(R.id.status).performClick()
        // Moving the clock 16 ms a turn lets timed UI work run while the test waits for the row to
        // become unbindable.
        Bench.until(step = 16) { Bench.texts(activity).contains("解绑") }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(band.name to band.mac), boundNames())
        // A freshly bound band is expected with status 10 and type 1.
        DataHelper.instance.headDev!!.run { assertEquals(listOf(band.name, band.mac, 10, 1), listOf(name, mac, status, type)) }
    }

    @Test
    fun unbindADevice() {
        Bench.phone()
        val band = HeadBand()
        // The band is bound before the screen opens, so the screen lists it with its unbind
        // button.
        Bench.bind(band)
        val activity = Robolectric.buildActivity(AddDeviceActivity::class.java).setup().get()
        Bench.until { Bench.texts(activity).contains("解绑") }
        Bench.click(activity, "解绑")
        Bench.until { ShadowToast.getTextOfLatestToast() == "解绑成功" }
        assertTrue(boundNames().isEmpty())
        // Unbinding also clears the head device DataHelper holds.
        assertEquals(null, DataHelper.instance.headDev)
        assertTrue(!Bench.texts(activity).contains(band.name))
    }

    @Test
    fun connectTheBoundMonitorsFromTheSleepTab() {
        Bench.phone()
        val band = HeadBand()
        val patch = ChestPatch()
        val main = Bench.sleepTab(band, patch, connect = false)
        val label = main.findViewById<TextView>(R.id.tv_lj)
        assertEquals("连接蓝牙", label.text)
        label.performClick()
        // The label changes once both bound devices are connected.
        Bench.until { label.text == "连接两台" }
        assertTrue(Bench.texts(main).toString(), Bench.texts(main).contains("蓝牙已连接"))
        // Both devices reach status 11 right after connecting.
        assertEquals(listOf(11, 11), listOf(DataHelper.instance.headDev!!.status, DataHelper.instance.chestDev!!.status))
        Bench.pass(3000)
        assertTrue(band.subscribed && patch.subscribed)
        // No "ble" dialog fragment is left once the connection succeeds.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("ble"))
    }

    @Test
    fun noBoundDeviceLeadsToAddDevice() {
        Bench.phone()
        val main = Bench.sleepTab(connect = false)
        main.findViewById<TextView>(R.id.tv_lj).performClick()
        // With nothing bound, clicking the label shows a dialog with an OK button.
        Bench.until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_ok) != null }
        // Takes the activities started so far, so the next call sees only the one the OK button
        // starts.
        Bench.started()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(listOf(AddDeviceActivity::class.java.name), Bench.started())
    }

    @Test
    fun aScanThatFindsNoDevice() {
        Bench.phone()
        // bound, but switched off
        runBlocking { BluetoothDeviceRepository.addDevice(BluetoothDeviceCreateDto("", "HT-EEG-2301", "", "C4:7F:51:00:23:01")) }
        val main = Bench.sleepTab(connect = false)
        // Waits until the stored binding has been loaded into DataHelper before clicking.
        Bench.until { DataHelper.instance.headDev != null }
        main.findViewById<TextView>(R.id.tv_lj).performClick()
        // The what lambda gives the texts, fragments and head device in the timeout message.
        Bench.until(what = { Bench.texts(main) + main.supportFragmentManager.fragments + DataHelper.instance.headDev }) {
            main.supportFragmentManager.findFragmentByTag("ble") != null
        }
        // Eight seconds on the looper clock let the scan for the absent device end.
        Bench.pass(8000)
        assertTrue(Bench.texts(main).toString(), Bench.texts(main).contains("蓝牙未连接"))
        assertEquals("连接蓝牙", main.findViewById<TextView>(R.id.tv_lj).text)
    }

    @Test
    fun aLinkThatFailsOrDropsConcernsOnlyItsOwnDevice() {
        Bench.phone()
        val band = HeadBand()
        Bench.connect(band)
        val closed = mutableListOf<String>()
        HNBleManager.getMANGER().setBlueToothConnectListener(object : HNBleManager.BlueToothConnectListener {
            override fun onStartConnect() {}
            override fun onConnectFail(device: BleDevice?) {}
            override fun onBlueToothClosed() { closed += "closed" }
            override fun onDeviceScanAdd(device: BleDevice?) {}
        })
        // a chest patch out of reach fails to connect; the head band keeps its slot
        HNBleManager.getMANGER().tryToConnect("C4:7F:51:00:33:09")
        // Eleven seconds on the looper clock let the failed connection attempt run its course
        // before the command is sent.
        Bench.pass(11_000)
        HNBleManager.getMANGER().send2Head(Frames.bytes(0xA5, 0x5A, 0x01, 0x00, 0x00, 0xEF))
        // The band must still receive a head command after the other device's failure.
        Bench.until(what = { "the head band heard the command" }) { band.commands.lastOrNull()?.last() == 0xEF.toByte() }
        // a disconnect asked for, with Bluetooth on, is no Bluetooth switched off
        HNBleManager.getMANGER().tryToDisConnect(HNBleManager.getMANGER().connectedDeviceList.single())
        Bench.until { HNBleManager.getMANGER().connectedDeviceList.isEmpty() }
        // The listener records each onBlueToothClosed call, and a requested disconnect must add
        // none.
        assertEquals(listOf<String>(), closed)
        // a drop queues a reconnect, which disconnecting everything cancels
        HNBleManager.getMANGER().tryToConnect(band.mac)
        Bench.until { band.subscribed }
        band.drop()
        Bench.until { HNBleManager.getMANGER().connectedDeviceList.isEmpty() }
        HNBleManager.getMANGER().disconnectAll()
        Bench.pass(5000)
        // The band stays unsubscribed after five seconds, so the queued reconnect did not run.
        assertEquals(false, band.subscribed)
    }

    @Test
    fun theDeviceDialogSurvivesTheScreenBeingRecreated() {
        Bench.phone()
        // bound, but switched off
        runBlocking { BluetoothDeviceRepository.addDevice(BluetoothDeviceCreateDto("", "HT-EEG-2301", "", "C4:7F:51:00:23:01")) }
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Exactly one device is loaded, the bound one that nothing answers for.
        Bench.until { screen.get().findViewById<TextView>(R.id.tv_lj) != null && DataHelper.instance.myDeviceSize() == 1 }
        screen.get().findViewById<TextView>(R.id.tv_lj).performClick()
        Bench.until { screen.get().supportFragmentManager.findFragmentByTag("ble") != null }
        screen.recreate()
        // After recreation, the fragment found under the "ble" tag is a BLEDialogFragment.
        Bench.until { screen.get().supportFragmentManager.findFragmentByTag("ble") is BLEDialogFragment }
    }
}
