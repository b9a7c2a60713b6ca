package com.prirofen.asleep.mine

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.event.ChangeReportDayPageEvent
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.message.MessageListActivity
import com.prirofen.asleep.view.music.util.Constant
import com.prirofen.asleep.view.splash.SplashActivity
import com.prirofen.comm.bean.dto.BluetoothDeviceCreateDto
import com.prirofen.comm.repository.BluetoothDeviceRepository
import com.prirofen.comm.repository.MessageRepository
import com.prirofen.comm.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen's start-up sync, the drawer's profile summary and messages arriving by push. */
@RunWith(RobolectricTestRunner::class)
class DrawerAndMessagesTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun bind(vararg names: String) = runBlocking {
        names.forEachIndexed { i, name ->
            assertTrue(BluetoothDeviceRepository.addDevice(BluetoothDeviceCreateDto(deviceName = name, equipmentMac = "AA:BB:CC:00:00:0$i")).isOk())
        }
    }

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { Ui.idle() }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun startUpFillsDeviceSlotsStoresUserAndOpensMessages() {
        val phone = TestAccount.signIn()
        val head = "EEG-" + phone.takeLast(4)
        val clip = "CES-" + phone.takeLast(4)
        bind(head, clip)
        main(Intent(app, MainActivity::class.java).putExtra("page_number", 4096))
        Ui.waitFor("device slots") { DataHelper.instance.headDev?.name == head && DataHelper.instance.lfDev?.name == clip }
        Ui.waitFor("user in Room") { runBlocking { UserRepository.getLocalUserInfo() }?.phoneNumber == phone && Constant.USER_PHONE == phone }
        val started = Ui.started().map { it.component?.className ?: it.action }
        assertTrue(started.toString(), started.containsAll(listOf(MessageListActivity::class.java.name, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)))
    }

    @Test
    fun drawerShowsProfileAndCountsWhenOpened() {
        val phone = TestAccount.signIn()
        bind("EEG-1", "ECG-2", "WCH-3")
        runBlocking { assertTrue(UserRepository.uploadUserPhoto(Ui.photo("face", 120), UserRepository.getUserInfoFromRemote().data!!).isOk()) }
        val main = main()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        Ui.waitFor("nickname") { text(drawer, R.id.tv_mine_nick_name) == "用户" + phone.takeLast(4) }
        val avatar = drawer.findViewById<ImageView>(R.id.img_avatar)
        Ui.waitFor("avatar") { avatar.drawable != null && shadowOf(avatar.drawable).createdFromResId != R.mipmap.icon_avatar_default }
        drawer.openDrawer(GravityCompat.START, false)
        Ui.waitFor("device count") { text(drawer, R.id.tv_mine_device_num) == "3" }
        assertEquals("0", text(drawer, R.id.tv_mine_music_num))
    }

    class ReportPages {
        var count = 0

        @Subscribe
        fun on(event: ChangeReportDayPageEvent) {
            count++
        }
    }

    private fun push(action: String, title: String, message: String, extra: String? = null) {
        app.sendBroadcast(Intent(action).addCategory(app.packageName).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extra))
        Ui.idle()
    }

    private fun stored() = runBlocking { MessageRepository.getAllMessages() }.data!!.size

    @Test
    fun pushedMessagesAreCountedListedAndDeleted() {
        TestAccount.signIn()
        val pages = ReportPages().also { EventBus.getDefault().register(it) }
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "睡眠报告已生成", "您的睡眠报告已生成", "{\"type\":\"report\"}")
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "系统通知", "欢迎使用")
        EventBus.getDefault().unregister(pages)
        assertEquals(1, pages.count)
        Ui.waitFor("stored") { stored() == 2 }

        val main = main()
        val unread = main.findViewById<TextView>(R.id.tv_unread_msg_num)
        Ui.waitFor("unread count") { unread.visibility == View.VISIBLE && unread.text == "2" }
        Ui.click(main, R.id.cons_unread_msg)
        val intent = Ui.started().last { it.component?.className == MessageListActivity::class.java.name }
        val list = Robolectric.buildActivity(MessageListActivity::class.java, intent).setup().get()
        val rc = list.findViewById<RecyclerView>(R.id.rc_base)
        Ui.waitFor("listed") { rc.adapter?.itemCount == 2 }
        val layout = {
            rc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rc.layout(0, 0, 1080, 1920)
        }
        layout()
        val items = (0..1).map { rc.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(setOf("睡眠报告已生成", "系统通知"), items.map { text(it, R.id.tv_msg_title) }.toSet())
        val left = text(items[1], R.id.tv_msg_title)
        items[0].findViewById<View>(R.id.tv_msg_delete).performClick()
        Ui.waitFor("deleted") { rc.adapter!!.itemCount == 1 && stored() == 1 }
        layout() // at once, not only after the delayed refresh, the list shows the message left
        assertEquals(left, text(rc.findViewHolderForAdapterPosition(0)!!.itemView, R.id.tv_msg_title))
        assertEquals("删除成功", Ui.toast())

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "系统通知", "欢迎使用")
        val opened = Ui.started().single()
        assertEquals(SplashActivity::class.java.name, opened.component!!.className)
        assertEquals(4096, opened.getIntExtra("page_number", 0))
    }
}
