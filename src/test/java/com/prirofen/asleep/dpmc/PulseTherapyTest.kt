/*
 * Tests the ear clip tab: connecting while a head band is on, how a pulse session records one
 * segment for each intensity, what happens when the clip drops, the history screen, and the time
 * picker. dpmcTab binds the clip on the Sleep tab, switches to the tab and, by default, connects.
 * The EarClip object's running, mode, intensity, minutes and seconds show what the app wrote to
 * it. Sessions are read back from UserRepository.getDPInfo once the app has sent them.
 */
package com.prirofen.asleep.dpmc

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.lanlavan.libble.HNBleManager
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.device.Bench
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.dpmc.DPRecordsActivity
import com.prirofen.asleep.view.dpmc.DPTimeActivity
import com.prirofen.comm.bean.DPRecordModel
import com.prirofen.comm.bean.DpRecords
import com.prirofen.comm.repository.UserRepository
import com.prirofen.device.EarClip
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

@RunWith(RobolectricTestRunner::class)
class PulseTherapyTest {
    @Before
    fun setUp() {
        // The Bluetooth singletons are cleared first, then the account and a phone with location,
        // permissions and Bluetooth all on.
        Bench.reset()
        TestAccount.signIn()
        Bench.phone()
    }

    private fun MainActivity.view(id: Int) = findViewById<TextView>(id)

    /** The DPMC tab, with [clip] bound and, unless told otherwise, connected from there. */
    private fun dpmcTab(clip: EarClip, vararg others: HeadBand, connect: Boolean = true): MainActivity {
        val main = Bench.sleepTab(clip, *others, connect = false)
        // The clip is bound from the Sleep tab without connecting, and rd_plus then switches to
        // the clip's tab.
        main.findViewById<View>(R.id.rd_plus).performClick()
        Bench.until(step = 16) { main.view(R.id.tv_connect) != null }
        if (connect) connect(main, clip)
        return main
    }

    private fun connect(main: MainActivity, clip: EarClip) {
        main.view(R.id.tv_connect).performClick()
        // Moving the clock 500 ms a turn lets the clip's battery reading arrive; the label must
        // also be visible.
        Bench.until(step = 500) { main.view(R.id.tv_dianliang).text == "${clip.battery}" && main.view(R.id.tv_dianliang).isShown }
        Bench.pass(3000)
    }

    /**
     * data!! makes the test fail if the query returns no data.
     */
    private fun sessions(): List<DpRecords.Record> = runBlocking { UserRepository.getDPInfo().data!!.records }

    /** Picks a time in DPTimeActivity as the fragment opened it (from [opener]) and hands the result back. */
    private fun pickTime(main: MainActivity, opener: Int, minutes: Int, seconds: Int): DPTimeActivity {
        main.findViewById<View>(opener).performClick()
        // Takes the request the tab made, so DPTimeActivity is built with the extras the tab put
        // in.
        val asked = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(DPTimeActivity::class.java, asked.intent).setup().get()
        fun spinner(name: String) = picker.findViewById<View>(R.id.time_picker)
            .findViewById<NumberPicker>(Resources.getSystem().getIdentifier(name, "id", "android"))
        // The system picker's "hour" spinner holds minutes and its "minute" spinner holds seconds,
        // so (1, 30) shows as "01:30".
        spinner("hour").value = minutes
        spinner("minute").value = seconds
        picker.findViewById<View>(R.id.tv_ok).performClick()
        // The picker's result is handed back by hand, because Robolectric does not deliver results
        // between activities.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        // A condition that is always true just runs the main looper once so the tab applies the
        // result.
        Bench.until { true }
        return picker
    }

    /**
     * A positive step count clicks the right button that many times, a negative count clicks the
     * left one.
     */
    private fun intensity(main: MainActivity, steps: Int) = repeat(Math.abs(steps)) {
        main.findViewById<View>(if (steps > 0) R.id.power_right else R.id.power_left).performClick()
    }

    @Test
    fun connectTheEarClipWithNoticeWhileTheHeadBandIsOn() {
        val clip = EarClip()
        val band = HeadBand()
        val main = dpmcTab(clip, band, connect = false)
        Bench.connect(band)
        main.view(R.id.tv_connect).performClick()
        // With the head band connected, connecting the clip first shows a notice that both cannot
        // be used at once.
        assertTrue(Bench.texts(main).contains("低频脉冲仪和脑电头环不能同时使用\r若要使用低频脉冲仪请先断开脑电头环"))
        Bench.click(main, "确定")
        Bench.until(step = 500) { main.view(R.id.tv_dianliang).text == "85" }
        assertEquals("设备编号:SY-CES-2301", main.view(R.id.tv_connect).text)
        assertEquals(2, DataHelper.instance.dpType)
        // Confirming the notice leaves the head band at status 10, not the connected 11.
        assertEquals(10, DataHelper.instance.headDev!!.status)
        // a device that reports no name connects while the tab is shown
        val nameless = HeadBand(mac = "C4:7F:51:00:23:09")
        shadowOf(nameless.device).setName(null)
        HNBleManager.getMANGER().tryToConnect(nameless.mac)
        Bench.until { HNBleManager.getMANGER().connectedDeviceList.size == 2 }
        // A second device connecting without a name must not change the shown clip number.
        assertEquals("设备编号:SY-CES-2301", main.view(R.id.tv_connect).text)
    }

    @Test
    fun aSessionRecordsItsSegmentsAndTheHandStopReachesTheClip() {
        val clip = EarClip()
        val main = dpmcTab(clip)
        assertEquals(2, DataHelper.instance.dpType)
        intensity(main, 4)
        pickTime(main, R.id.tv_settime, 1, 30)
        assertEquals("01:30", main.view(R.id.tv_countdown).text)
        main.view(R.id.tv_start).performClick()
        Bench.until { clip.running }
        // Four steps up from the start give intensity 5, and the clip receives mode 1 with 1 min
        // 30 s.
        assertEquals(listOf(1, 5, 1, 30), clip.run { listOf(mode, intensity, minutes, seconds) })
        Bench.pass(30_000)
        intensity(main, 1)
        Bench.until { clip.intensity == 6 }
        clip.takeOff()
        // Taking the clip off shows the worn-off notice while the session continues.
        Bench.until { Bench.texts(main).contains("检测到耳夹脱落，请重新佩戴") }
        Bench.pass(20_000)
        main.view(R.id.tv_start).performClick()
        assertEquals("开始", main.view(R.id.tv_start).text)
        // The stop command must reach the clip before it is disconnected.
        Bench.until(what = { "the stop written before the disconnect reached the clip" }) { !clip.running }
        Bench.until { sessions().isNotEmpty() }
        val details = sessions().single().monitoringDetails
        assertEquals(listOf(5, 6), details.records.map { it.grade })
        // The two segments meet where the intensity changed, and the total spans both.
        assertEquals(details.records[0].endTime, details.records[1].startTime)
        assertEquals(details.records[1].endTime - details.records[0].startTime, details.totalTime)
    }

    @Test
    fun aClipThatDropsMidSessionHasItsSessionSent() {
        val clip = EarClip()
        val main = dpmcTab(clip)
        main.view(R.id.tv_start).performClick()
        Bench.until { clip.running }
        Bench.pass(30_000)
        clip.drop()
        Bench.until { Bench.texts(main).contains("低频脉冲仪蓝牙已断开") }
        assertEquals("开始", main.view(R.id.tv_start).text)
        Bench.until { sessions().isNotEmpty() }
        // A session cut short by a drop is still sent, with its one segment at the starting
        // intensity 1.
        assertEquals(listOf(1), sessions().single().monitoringDetails.records.map { it.grade })
    }

    @Test
    fun theHistoryFromTheTabsHeader() {
        runBlocking {
            UserRepository.sendDPData(DPRecordModel(DPRecordModel.DPModel(90_000, listOf(
                DPRecordModel.Record(1_000_000, 1_030_000, 5), DPRecordModel.Record(1_030_000, 1_090_000, 6)))))
            UserRepository.sendDPData(DPRecordModel(DPRecordModel.DPModel(500, listOf(DPRecordModel.Record(2_000_000, 2_000_500, 3)))))
        }
        val main = dpmcTab(EarClip(), connect = false)
        // Takes the activities started earlier, so only the history screen counts.
        Bench.started()
        main.findViewById<View>(R.id.iv_more_report).performClick()
        val history = Robolectric.buildActivity(DPRecordsActivity::class.java).setup().get()
        assertEquals(listOf(DPRecordsActivity::class.java.name), Bench.started())
        Bench.until(step = 16) { Bench.texts(history).contains("记录2") }
        val shown = Bench.texts(history)
        // The later-sent session is listed first as record 1, and 500 ms is shown as "1秒".
        assertEquals(listOf("记录1", "1秒", "3档", "记录2", "1分30秒", "5档", "6档"), shown.filter { it.startsWith("记录") || it.endsWith("秒") || it.endsWith("档") })
    }

    @Test
    fun segmentsFollowEachIntensityChangeAndTheDefaultDurationFollowsTheIntensity() {
        val clip = EarClip()
        val main = dpmcTab(clip)
        intensity(main, 3)
        main.view(R.id.tv_start).performClick()
        Bench.until { clip.running }
        // At intensity 4 the default duration is 40 minutes.
        assertEquals(listOf(4, 40, 0), clip.run { listOf(intensity, minutes, seconds) })
        Bench.pass(10_000)
        intensity(main, 1)
        Bench.pass(10_000)
        intensity(main, -1)
        Bench.pass(10_000)
        main.view(R.id.tv_start).performClick()
        Bench.until { sessions().isNotEmpty() }
        // Each intensity change starts a new segment, so up then down gives 4, 5, 4.
        assertEquals(listOf(4, 5, 4), sessions().single().monitoringDetails.records.map { it.grade })
        connect(main, clip)
        intensity(main, 1)
        main.view(R.id.tv_start).performClick()
        // At intensity 5 the default duration becomes 20 minutes.
        Bench.until(what = { clip.run { listOf(intensity, minutes, seconds) } }) { clip.run { intensity == 5 && minutes == 20 && seconds == 0 } }
        Bench.pass(20 * 60_000L)
        assertEquals("开始", main.view(R.id.tv_start).text)
        // Twenty minutes on the looper clock end the countdown, which resets the button and stops
        // the clip.
        assertEquals("the countdown's end stopped the clip", false, clip.running)
    }

    @Test
    fun dpTimeActivityGetsTheIntensityFromBothOpeners() {
        val main = dpmcTab(EarClip(), connect = false)
        intensity(main, 4)
        val fromSetTime = pickTime(main, R.id.tv_settime, 5, 10)
        // Both openers pass intensity 5, so the picker shows the 20-minute auto-off.
        assertEquals("20 分钟 0 秒后自动关闭", fromSetTime.findViewById<TextView>(R.id.tv_time).text)
        assertEquals("05:10", main.view(R.id.tv_countdown).text)
        val fromCountdown = pickTime(main, R.id.tv_countdown, 7, 0)
        assertEquals("20 分钟 0 秒后自动关闭", fromCountdown.findViewById<TextView>(R.id.tv_time).text)
        assertEquals("07:00", main.view(R.id.tv_countdown).text)
    }
}
