/*
 * Drives the wake alarm and the bedtime reminder under Robolectric. The tests open each screen
 * from MainActivity's Sleep tab, or build it directly, then set its TimePicker, toggle the switch
 * and confirm. They check the outcome in the shadow AlarmManager, the times AudioHelper stores,
 * the boot receiver's enabled state, the alarm repository rows and the tab labels. setUp resets
 * Play and signs in a TestAccount before each test, and tearDown clears DataHelper's session flag
 * and head device. Further tests cover the countdown wording, a wake-up during a session, the
 * alarm outside a session and rearming after a boot.
 */
package com.prirofen.asleep.alarm

import android.app.AlarmManager
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.PowerManager
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.account.Ui
import com.prirofen.asleep.music.Play
import com.prirofen.asleep.music.Play.controller
import com.prirofen.asleep.music.Play.until
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.utils.AlarmClockUtil
import com.prirofen.asleep.utils.AppBootBroadcastReceiver
import com.prirofen.asleep.utils.IntelligenceClockBroadcast
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.asleep.view.music.ForegroundService
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.sleepnotification.AlarmClockIntelligenceActivity
import com.prirofen.asleep.view.sleepnotification.AlarmClockWakeUpActivity
import com.prirofen.asleep.view.sleepnotification.SleepRemindActivity
import com.prirofen.asleep.view.sleepnotification.SleepRemindReachActivity
import com.prirofen.comm.bean.AlarmClockBean
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.repository.AlarmClockBeanRepository
import com.prirofen.comm.utils.DateUtils
import cn.jpush.android.api.JPushInterface
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar
import java.util.Date
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    /**
     * Read through a getter, so each access uses the application Robolectric holds for the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The shadow of the real AlarmManager: tests read the alarms the app scheduled from it, and
     * peek leaves the alarm in place while next takes it off.
     */
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    /**
     * Set by signIn in setUp; the push log lines in the reminder test must name this account.
     */
    private lateinit var phone: String

    @Before
    fun setUp() {
        Play.fresh()
        phone = TestAccount.signIn()
    }

    @After
    fun tearDown() {
        // DataHelper is a singleton that outlives one test, so the session flag and head device
        // one test sets are cleared here.
        DataHelper.instance.isSleep = false
        DataHelper.instance.headDev = null
    }

    /**
     * Gives the 24-hour form the Sleep tab shows before its suffix: an alarm at 07:05 gives
     * "07:05", and the label is then "07:05唤醒".
     */
    private fun hhmm(time: Long) = DateUtils.formatDate(Date(time), "HH:mm")
    /**
     * Expected to be ENABLED while a wake alarm is armed, so it can be rearmed after a boot, and
     * DISABLED once the alarm is cancelled.
     */
    private fun bootReceiver() = app.packageManager.getComponentEnabledSetting(ComponentName(app, AppBootBroadcastReceiver::class.java))
    /**
     * Null-safe so an until loop keeps polling while the tab's views are not laid out yet, instead
     * of throwing.
     */
    private fun label(main: Activity, id: Int) = main.findViewById<TextView>(id)?.text?.toString()

    /** Opens [type] from the Sleep tab's label [id] and waits for its stored state to show. */
    private fun <T : Activity> open(main: Activity, id: Int, type: Class<T>): T {
        main.findViewById<View>(id).performClick()
        // The screen is built from the intent Play recorded as started for that type, so it
        // receives whatever extras the tab put in.
        val screen = Robolectric.buildActivity(type, Play.started(type)).setup().get()
        // An empty countdown means the screen has not loaded its stored state yet.
        until { countdown(screen).isNotEmpty() }
        return screen
    }

    /** Sets the picker to [minutes] from now; returns the alarm time the screen computed. */
    private fun pick(screen: Activity, minutes: Int): Long {
        // Adds the lead to the wall clock, so a lead of 120 at 22:50 gives 00:50 on the next day.
        val c = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() + minutes * 60_000L }
        val picker = screen.findViewById<TimePicker>(R.id.time_picker_sleep)
        picker.hour = c.get(Calendar.HOUR_OF_DAY)
        picker.minute = c.get(Calendar.MINUTE)
        // Computed from the picker's own hour and minute, so seconds are dropped and the expected
        // time is what the screen itself sees.
        return AlarmClockUtil.calculateNextTime(picker.hour, picker.minute)
    }

    private fun countdown(screen: Activity) = screen.findViewById<TextView>(R.id.time_picker_tv_sleep).text.toString()

    @Test
    fun setAndCancelTheSmartWakeAlarm() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The default label means no wake alarm is stored yet.
        until { label(main, R.id.tv_znhx) == "智能唤醒" }
        var screen = open(main, R.id.tv_znhx, AlarmClockIntelligenceActivity::class.java)
        val time = pick(screen, 120)
        // Dropped seconds can leave the lead just under two hours, for example 1小时59分钟, so either
        // hour count is accepted.
        assertTrue(countdown(screen), countdown(screen).matches(Regex("将在[12]小时\\d+分钟后唤醒您")))
        // Toggling the switch alone schedules nothing; the accept action applies it and finishes
        // the screen.
        screen.findViewById<View>(R.id.alarm_SleepRemind_btn).performClick()
        screen.findViewById<View>(R.id.action_accept_sleep).performClick()
        assertTrue(screen.isFinishing)

        assertEquals(DateUtils.formatDateFullFormat(Date(time)), AudioHelper.getAwakeTime())
        // The music step is stored 300_000 ms, five minutes, before the wake time.
        assertEquals(DateUtils.formatDateFullFormat(Date(time - 300_000)), AudioHelper.getAwakeMusicTime())
        val alarm = alarms.peekNextScheduledAlarm()!!
        // The system alarm is set for that earlier music time, not for the wake time itself.
        assertEquals(time - 300_000, alarm.triggerAtTime)
        assertEquals(IntelligenceClockBroadcast::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver())
        until { label(main, R.id.tv_znhx) == hhmm(time) + "唤醒" }
        // single() also proves that exactly one alarm row exists.
        assertEquals(1, runBlocking { AlarmClockBeanRepository.getAllWakeupInfo() }.single().wakeUp)

        // Cancelling must still work when the PendingIntent held in memory is gone.
        AlarmClockUtil.curPendingIntent = null // as after a restart
        screen = open(main, R.id.tv_znhx, AlarmClockIntelligenceActivity::class.java)
        screen.findViewById<View>(R.id.alarm_SleepRemind_btn).performClick()
        screen.findViewById<View>(R.id.action_accept_sleep).performClick()
        // Toggling the stored alarm off again removes it from AlarmManager.
        assertNull("the wake alarm is cancelled", alarms.peekNextScheduledAlarm())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver())
        until { label(main, R.id.tv_znhx) == "智能唤醒" }
        assertEquals(0, runBlocking { AlarmClockBeanRepository.getAllWakeupInfo() }.single().wakeUp)
    }

    @Test
    fun wakeRulesCountdownFormsAndTheEarlyStart() {
        val screen = Robolectric.buildActivity(AlarmClockIntelligenceActivity::class.java).setup().get()
        until { countdown(screen).isNotEmpty() }
        pick(screen, 0)
        // Picking the current minute counts as already passed and rolls over to the next day, so
        // the countdown reads one day.
        assertTrue(countdown(screen), countdown(screen).matches(Regex("将在1天0小时[01]分钟后唤醒您")))
        val time = pick(screen, 15)
        // Either minute count is accepted, to absorb the dropped seconds and a minute boundary
        // during the test.
        assertTrue(countdown(screen), countdown(screen).matches(Regex("将在1[56]分钟后唤醒您")))
        screen.findViewById<View>(R.id.alarm_SleepRemind_btn).performClick()
        screen.findViewById<View>(R.id.action_accept_sleep).performClick()
        // With this 15-minute lead the alarm is expected at the picked time itself, not 300_000 ms
        // earlier as with the 120-minute lead of the first test.
        assertEquals(time, alarms.nextScheduledAlarm!!.triggerAtTime)

        val now = System.currentTimeMillis()
        val past = Calendar.getInstance().apply { timeInMillis = now - 3_600_000 }
        val next = AlarmClockUtil.calculateNextTime(past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE))
        // One hour back rolls to tomorrow: at 10:30:40 the picked 09:30 is 22 h 59 min 20 s away,
        // hence the 22–23 h range.
        assertTrue(next - now in 22 * 3_600_000L..23 * 3_600_000L)
    }

    /**
     * A fixed seven-byte prefix followed by 14 random bytes, 21 in all, so every frame fed to the
     * head data path differs.
     */
    private fun eeg() = byteArrayOf(0x55, 0xAA.toByte(), 0, 0, 16, 0, 2) + ByteArray(14) { Random.nextInt(256).toByte() }

    @Test
    fun theWakeUpDuringASessionRingsOverTheLockScreen() {
        val data = DataHelper.instance
        // Status 11 is the value DevicesTest sees once a monitor is connected, so the session
        // counts as having a head band.
        data.headDev = HNBleDevice(null, "HT-EEG01", "C0:00:00:00:00:01", 11, 1)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val now = System.currentTimeMillis()
        AudioHelper.setAwakeTime(DateUtils.formatDateFullFormat(Date(now + 300_000)))
        // The wake time is five minutes away and the music time is now, so the music step is due
        // at once.
        AudioHelper.setAwakeMusicTime(DateUtils.formatDateFullFormat(Date(now)))
        // The session starts before the service, so the service runs with a session in progress.
        data.startSleep()
        val service = Robolectric.buildService(ForegroundService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        // The test posts message 1 to the service's private handler and then waits for playback to
        // begin with the track aries_sad.
        ReflectionHelpers.getField<Handler>(service.get(), "handler").sendEmptyMessage(1)
        until { controller.isStartState }
        assertEquals("aries_sad", controller.nowPlaying!!.musicName)
        val wake = Robolectric.buildActivity(AlarmClockWakeUpActivity::class.java, Play.started(AlarmClockWakeUpActivity::class.java)).setup().get()
        // The wake-up screen must be able to show over the lock screen.
        assertTrue(wake.window.attributes.flags and WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED != 0)

        ReflectionHelpers.setField(data, "isFirstData", false) // the head band's first frames, as its monitor service asks for them
        // After these frames, the test expects playback to move to another track with three tracks
        // queued.
        repeat(151) { data.onHeadDataChanged(eeg()) }
        until { controller.isStartState && controller.nowPlaying!!.musicName != "aries_sad" }
        assertEquals(3, controller.queue.size)

        wake.findViewById<View>(R.id.tv_close_clock).performClick()
        // Closing the alarm finishes the screen, stops the music and clears both stored times.
        assertTrue(wake.isFinishing)
        assertFalse(controller.isStartState)
        assertEquals("", AudioHelper.getAwakeTime())
        assertEquals("", AudioHelper.getAwakeMusicTime())
        service.destroy()
        // The wake lock is checked only after the service is destroyed.
        assertFalse("the wake lock is let go", ReflectionHelpers.getField<PowerManager.WakeLock>(service.get(), "mWakeLock").isHeld)
    }

    @Test
    fun outsideASessionTheAlarmOnlyWarns() {
        // No head device is set, so this runs outside a monitoring session.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        AudioHelper.setAwakeTime(DateUtils.formatDateFullFormat(Date()))
        AlarmClockUtil.startIntelligenceClock(app, System.currentTimeMillis() + 60_000)
        // The scheduled PendingIntent is fired directly rather than by moving the clock on.
        alarms.nextScheduledAlarm!!.operation!!.send()
        until { Play.toast() != null }
        assertEquals("监测设备未连接，无法推荐脑波音乐", Play.toast())
        assertFalse(controller.isStartState)
        // Outside a session the alarm shows only the toast: no music starts and no wake-up screen
        // opens.
        assertNull(Play.startedOrNull(AlarmClockWakeUpActivity::class.java))
    }

    private fun alarm(time: Long, on: Int) = AlarmClockBean().apply { this.time = time; wakeUp = on }

    /**
     * Replaces every stored alarm row with the given beans, clears the current alarm and runs the
     * boot receiver directly. It then waits 500 ms, idles Play and returns the next trigger time,
     * or null if none is armed.
     */
    private fun boot(vararg beans: AlarmClockBean): Long? {
        val dao = DataBaseSingleton.getDataBase().alarmClockBeanDao()
        runBlocking {
            dao.deleteAll()
            beans.forEach { dao.insert(it) }
        }
        AlarmClockUtil.cancelAlarm(app)
        AppBootBroadcastReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        Thread.sleep(500)
        Play.idle()
        return alarms.nextScheduledAlarm?.triggerAtTime
    }

    @Test
    fun afterABootTheLatestFutureAlarmIsArmedAgain() {
        val now = System.currentTimeMillis()
        // Of three enabled rows, the past one is skipped and the latest future one, at +3 h, is
        // armed. It is set 300_000 ms early, for the music step.
        assertEquals(now + 3 * 3_600_000 - 300_000, boot(alarm(now + 2 * 3_600_000, 1), alarm(now + 3 * 3_600_000, 1), alarm(now - 3_600_000, 1)))
        // A future row whose wakeUp is 0 arms nothing.
        assertNull(boot(alarm(now + 3_600_000, 0)))
        // A past row arms nothing even when it is enabled.
        assertNull(boot(alarm(now - 60_000, 1)))
    }

    @Test
    fun theBedtimeReminderIsArmedAtThePickedTimeOpensItsScreenAndIsCancelled() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { label(main, R.id.tv_xmtx) == "睡眠提醒" }
        var screen = open(main, R.id.tv_xmtx, SleepRemindActivity::class.java)
        val time = pick(screen, 180)
        // With 180 minutes picked and the seconds dropped, the countdown can show 2 or 3 hours.
        assertTrue(countdown(screen), countdown(screen).matches(Regex("距离睡眠提醒还有[23]小时\\d+分钟")))
        screen.findViewById<View>(R.id.alarm_SleepRemind_btn).performClick()
        screen.findViewById<View>(R.id.action_accept_sleep).performClick()
        val pushTime = DateUtils.formatDateFullFormat(Date(time))
        assertEquals(pushTime, AudioHelper.getSleepRemind())
        val id = JPushInterface.getRegistrationID(app)
        // Setting the reminder registers a push under the signed-in phone, with the full reminder
        // time and the JPush registration id as alias.
        until { Ui.log().contains("push set for $phone: {time=$pushTime, alias=$id}") }
        until { label(main, R.id.tv_xmtx) == hhmm(time) + "提醒" }
        val armed = alarms.peekNextScheduledAlarm()!!
        // Unlike the wake alarm, the reminder fires at exactly the picked time.
        assertEquals(time, armed.triggerAtTime)

        armed.operation!!.send()
        Play.idle()
        val reach = Robolectric.buildActivity(SleepRemindReachActivity::class.java, Play.started(SleepRemindReachActivity::class.java)).setup().get()
        // The reminder screen vibrates for 1000 ms and shows the reminder image.
        assertEquals(1000L, shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
        assertEquals(R.mipmap.ic_sleep_remainder, shadowOf(reach.findViewById<ImageView>(R.id.iv_alram_clock).drawable).createdFromResId)
        reach.findViewById<View>(R.id.tv_close_clock).performClick()
        assertTrue(reach.isFinishing)

        // Cancelling must work without the reminder's PendingIntent held in memory.
        AlarmClockUtil.curSleepRemindPendingIntent = null // as after a restart
        screen = open(main, R.id.tv_xmtx, SleepRemindActivity::class.java)
        screen.findViewById<View>(R.id.alarm_SleepRemind_btn).performClick()
        screen.findViewById<View>(R.id.action_accept_sleep).performClick()
        // The push is deleted with the same time and alias it was set with.
        until { Ui.log().contains("push deleted for $phone: {time=$pushTime, alias=$id}") }
        assertEquals("", AudioHelper.getSleepRemind())
        assertNull("the reminder's alarm is cancelled", alarms.peekNextScheduledAlarm())
        until { label(main, R.id.tv_xmtx) == "睡眠提醒" }
    }

    @Test
    fun aNewBedtimeReminderTurnedOnWithoutMovingThePickerIsArmedAtTheShownTime() {
        val screen = Robolectric.buildActivity(SleepRemindActivity::class.java).setup().get()
        until { countdown(screen).isNotEmpty() }
        val picker = screen.findViewById<TimePicker>(R.id.time_picker_sleep)
        // The picker's initial hour and minute decide the time when the user never moves it.
        val time = AlarmClockUtil.calculateNextTime(picker.hour, picker.minute)
        screen.findViewById<View>(R.id.alarm_SleepRemind_btn).performClick()
        screen.findViewById<View>(R.id.action_accept_sleep).performClick()
        assertEquals(time, alarms.peekNextScheduledAlarm()!!.triggerAtTime)
        // The armed alarm and the stored reminder must agree with the time the picker shows.
        assertEquals(DateUtils.formatDateFullFormat(Date(time)), AudioHelper.getSleepRemind())
    }
}
