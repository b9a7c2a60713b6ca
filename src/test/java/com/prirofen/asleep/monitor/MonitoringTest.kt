package com.prirofen.asleep.monitor

import android.app.Service
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.lanlavan.libble.HNBleManager
import com.prirofen.asleep.AppHost
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.device.Bench
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.sleepData.RealMonitorService
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.mine.myDevices.AddDeviceActivity
import com.prirofen.asleep.view.mine.myDevices.MyDeviceActivity
import com.prirofen.asleep.view.monitor.RealTimeDataActivity
import com.prirofen.asleep.view.monitor.SleepActivity
import com.prirofen.asleep.view.music.ForegroundService
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.device.HeadBand
import com.prirofen.device.Posture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MonitoringTest {
    private lateinit var phone: String

    @Before
    fun setUp() {
        Bench.reset()
        phone = TestAccount.signIn()
        Bench.phone()
    }

    /** The session's services, which the host ends after the test. */
    private var services = listOf<ServiceController<out Service>>()

    @After
    fun tearDown() {
        DataHelper.instance.isSleep = false
        DataHelper.instance.stopCheck()
        services.forEach { it.destroy() }
    }

    private fun check(main: MainActivity, outcome: String) =
        Bench.until(25, what = { Bench.texts(main) }) { Bench.texts(main).contains(outcome) }

    @Test
    fun wearCheckFailsOffTheHeadAndPassesWorn() {
        val band = HeadBand().apply { worn = false }
        val main = Bench.sleepTab(band)
        main.findViewById<View>(R.id.start_monitor).performClick()
        check(main, "脑电头环检测失败")
        assertEquals("点击进行佩戴检测", main.findViewById<TextView>(R.id.tv_check_2).text)
        band.worn = true
        (main.supportFragmentManager.findFragmentByTag("check") as DialogFragment).requireView().findViewById<Button>(R.id.btn_check).performClick()
        check(main, "脑电头环检测成功")
        assertEquals("开始监测", main.findViewById<TextView>(R.id.tv_check_2).text)
        assertTrue(DataHelper.instance.canToSleep)
    }

    @Test
    fun monitoringSessionRecordsAndUploadsItsFiles() {
        val band = HeadBand().apply { posture = Posture.RIGHT_SIDE }
        val main = Bench.sleepTab(band)
        val start = main.findViewById<View>(R.id.start_monitor)
        start.performClick()
        check(main, "脑电头环检测成功")
        Bench.pass(3000)
        Bench.started()
        start.performClick()
        val sleep = Robolectric.buildActivity(SleepActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        services = Bench.runServices()
        assertEquals(listOf(ForegroundService::class.java, RealMonitorService::class.java), services.map { it.get().javaClass })
        assertEquals("思音舒眠仪数据正在记录中，请勿关闭应用", shadowOf(shadowOf(services[0].get()).lastForegroundNotification).contentTitle.toString())
        Bench.until(30) { DataHelper.instance.headDev!!.power == 80 }
        assertTrue(Bench.texts(sleep).toString(), Bench.texts(sleep).containsAll(listOf("62", "97", "36.6", "右侧卧")))
        @Suppress("UNCHECKED_CAST")
        val devices = sleep.findViewById<RecyclerView>(R.id.recycler).adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val row = devices.createViewHolder(sleep.findViewById(R.id.recycler), 0).also { devices.bindViewHolder(it, 0) }.itemView
        assertEquals(1, devices.itemCount)
        assertTrue(AppHost.texts(row).containsAll(listOf(band.name, "80%")))
        val saved = RetrofitClientInstance.baseUrl
        RetrofitClientInstance.baseUrl = "http://127.0.0.1:9/" // the server out of reach
        try {
            sleep.findViewById<View>(R.id.btn_stop).performClick()
            assertTrue(Bench.texts(sleep).contains("是否立即结束睡眠？"))
            Bench.click(sleep, "确定")
            Bench.until { Bench.texts(sleep).contains("数据同步失败，是否重新同步？") }
        } finally {
            RetrofitClientInstance.baseUrl = saved
        }
        assertEquals(false, DataHelper.instance.isSleep)
        Bench.click(sleep, "确定")
        Bench.until { sleep.isFinishing }
        val upload = File("target/backend/backend.log").readLines().last { it.startsWith("sleep files from $phone ") }
        assertTrue(upload, Regex("bluetoothState 1: data_.+ \\d+ B, timeinfo_.+ \\d+ B, otherinfo_.+ \\d+ B").containsMatchIn(upload))
    }

    @Test
    fun aSessionStartedInTheBackgroundReopensItsScreenOnlyWhileTheAppIsAway() {
        Bench.sleepTab(HeadBand())
        DataHelper.instance.startSleep()
        services = Bench.runServices(foreground = false)
        Thread.sleep(2500)
        assertTrue(Bench.started().contains(SleepActivity::class.java.name))
        Bench.inForeground(true)
        Thread.sleep(1500)
        Bench.started()
        Thread.sleep(2500)
        assertEquals(listOf<String>(), Bench.started())
    }

    @Test
    fun realTimeVitalsAndMyDevicesStartedByTheirIntents() {
        val band = HeadBand().apply { posture = Posture.UPRIGHT }
        Bench.sleepTab(band)
        val sleep = Robolectric.buildActivity(SleepActivity::class.java).setup()
        services = Bench.runServices()
        val screen = Robolectric.buildActivity(RealTimeDataActivity::class.java).setup()
        val vitals = screen.get()
        Bench.until(15, step = 16, what = { Bench.texts(vitals) }) { Bench.texts(vitals).containsAll(listOf("62", "97", "36.6", "直立")) }
        assertTrue(Bench.texts(vitals).toString(), Bench.texts(vitals).containsAll(listOf("实时数据", "脉率", "血氧", "额温", "体位")))
        // left and come back to, the screen still clears its readings when the band disconnects
        screen.pause().stop().restart().start().resume()
        HNBleManager.getMANGER().disconnectAll()
        Bench.until(what = { Bench.texts(vitals) }) { Bench.texts(vitals).count { it == "--" } == 4 }
        sleep.get().finish()
        DataHelper.instance.isSleep = false
        val mine = Robolectric.buildActivity(MyDeviceActivity::class.java).setup().get()
        Bench.until(step = 16) { Bench.texts(mine).contains(band.name) }
        assertTrue(Bench.texts(mine).toString(), Bench.texts(mine).containsAll(listOf("我的设备", band.name, "解绑")))
        Bench.started()
        mine.findViewById<View>(R.id.tv_add).performClick()
        assertEquals(listOf(AddDeviceActivity::class.java.name), Bench.started())
    }
}
