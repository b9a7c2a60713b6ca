/*
 * Robolectric tests run the music screens for a signed-in test account. They cover browsing the
 * nature and classical tabs, playing from the player bar, the mode and timer buttons, collecting
 * and uncollecting with a three-second guard, the favourites list, and push music chosen from a
 * head band's EEG frames. Play.until waits on the UI: it runs any started services and idles the
 * looper until a condition holds. favourites reads the server's collected list directly, so UI
 * state can be checked against it.
 */
package com.prirofen.asleep.music

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.switchmaterial.SwitchMaterial
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.music.Play.controller
import com.prirofen.asleep.music.Play.idle
import com.prirofen.asleep.music.Play.until
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.asleep.view.music.MusicActivity
import com.prirofen.asleep.view.music.MyFavoriteMusicActivity
import com.prirofen.asleep.view.music.NatureFragment
import com.prirofen.asleep.view.music.SleepFragment
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.audio.view.BottomMusicView
import com.prirofen.asleep.view.music.repository.MusicRepository
import com.prirofen.asleep.view.music.viewmodel.MusicViewModel
import com.prirofen.asleep.view.music.viewmodel.NatureViewModel
import com.prirofen.comm.bean.DataPageInfo
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.net.RetrofitClientInstance
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    @Before
    fun setUp() {
        Play.fresh()
        TestAccount.signIn()
    }

    @After
    fun tearDown() {
        // DataHelper.instance is a singleton shared by all tests, so the brain-wave test's session
        // state is cleared after each test as well as in Play.fresh.
        DataHelper.instance.isSleep = false
        DataHelper.instance.headDev = null
    }

    /**
     * Blocks on the repository call and fails on null data; it returns names in server order.
     */
    private fun favourites() = runBlocking { MusicRepository.getCollectList(DataPageInfo()) }.data!!.map { it.musicName }

    /**
     * The 100 ms idle lets the fragments create their views first; single() fails if the activity
     * holds no fragment of the type, or more than one.
     */
    private fun <T> MusicActivity.fragmentList(type: Class<T>): RecyclerView =
        idle(100).let { Play.list(supportFragmentManager.fragments.single { type.isInstance(it) }.requireView()) }

    @Test
    fun browseTheTabsAndPlayATrackFromThePlayerBar() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MusicActivity is built from the intent that MainActivity's music entry started, so it
        // gets the extras the app passes.
        until { main.findViewById<View>(R.id.ai_music) != null }
        main.findViewById<View>(R.id.ai_music).performClick()
        // Play.started drains every started activity and keeps the last one of the given class.
        val screen = Robolectric.buildActivity(MusicActivity::class.java, Play.started(MusicActivity::class.java)).setup()
        val music = screen.get()
        val nature = music.fragmentList(NatureFragment::class.java)
        val classical = music.fragmentList(SleepFragment::class.java)
        // The first pages hold 15 nature rows and 6 classical rows, and a track is chosen without
        // starting it; isStartState is false below.
        until { nature.adapter!!.itemCount == 15 && classical.adapter!!.itemCount == 6 && controller.nowPlaying != null }
        assertEquals("雨声", controller.nowPlaying!!.musicName)
        val natureModel = ViewModelProvider(music.supportFragmentManager.fragments.single { it is NatureFragment })[NatureViewModel::class.java]
        // A page that answers with null data must leave the 15 rows already shown.
        natureModel.natureLiveDatas.value = DataResult(data = null) // a page answered with no data
        assertEquals(15, nature.adapter!!.itemCount)
        assertFalse(controller.isStartState)
        assertEquals("雨声", music.findViewById<TextView>(R.id.tv_title).text)
        // Walks up the parents of the title view to the enclosing BottomMusicView, so the bar's
        // detach and reattach path is exercised.
        val bar = generateSequence(music.findViewById<View>(R.id.tv_title)) { it.parent as? View }.filterIsInstance<BottomMusicView>().first()
        (bar.parent as ViewGroup).let { val i = it.indexOfChild(bar); it.removeView(bar); it.addView(bar, i) } // detached and attached again

        nature.scrollToPosition(2) // the list shows two rows on the test screen
        idle(100)
        nature.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        until { controller.isStartState && controller.nowPlaying!!.musicName == "溪流" }
        // 1200 ms into the 3000 ms track, the bar shows 00:01 played of 00:03.
        idle(1200)
        assertEquals("溪流", music.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("00:01", music.findViewById<TextView>(R.id.tv_music_curr_play_length).text)
        assertEquals("00:03", music.findViewById<TextView>(R.id.tv_music_length).text)

        val play = music.findViewById<View>(R.id.iv_play)
        play.performClick()
        assertFalse(controller.isStartState)
        assertFalse(Play.player.isPlaying)
        play.performClick()
        idle()
        assertTrue(Play.player.isPlaying)
        val seek = music.findViewById<SeekBar>(R.id.seek_bar_music_length)
        // Setting progress alone does not seek. The listener's stop-tracking callback makes the
        // controller seek, after which the player must be at or past 1500 ms of 3000.
        seek.progress = 500
        shadowOf(seek).onSeekBarChangeListener.onStopTrackingTouch(seek)
        idle(100)
        assertTrue(Play.player.currentPosition >= 1500)

        val loop = music.findViewById<TextView>(R.id.tb_play_loop_type)
        // Each click moves the label one step through a cycle of three. After five clicks from the
        // first label, it shows the third, which AudioHelper stores as 3.
        for (mode in listOf("随机播放", "列表循环", "单曲循环", "随机播放", "列表循环")) {
            assertEquals(mode, loop.text)
            loop.performClick()
        }
        assertEquals("单曲循环", loop.text)
        assertEquals(3, AudioHelper.getMusicLooper())

        idle(100)
        // The base URL is restored in finally, so a timed-out wait cannot leave later requests
        // pointed at the unreachable port.
        val saved = RetrofitClientInstance.baseUrl
        RetrofitClientInstance.baseUrl = "http://127.0.0.1:9/" // the server out of reach: this load more fails
        try {
            val toasts = ShadowToast.shownToastCount()
            nature.scrollBy(0, 100_000)
            until { ShadowToast.shownToastCount() > toasts }
        } finally {
            RetrofitClientInstance.baseUrl = saved
        }
        nature.scrollBy(0, -100) // the next load more asks for the failed page again
        nature.scrollBy(0, 100_000)
        // The retried page adds 3 rows to the first 15.
        until { nature.adapter!!.itemCount == 18 }
        nature.scrollToPosition(0)
        // SwipeRefreshLayout gives no public way to fire its listener, so the private mListener
        // field is read; a refresh goes back to the first page of 15.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(nature.parent, "mListener").onRefresh()
        until { nature.adapter!!.itemCount == 15 }

        music.findViewById<View>(R.id.btn_set_time).performClick()
        // One click sets the timing value to 2. The idles below show it as a ten-minute timer:
        // still playing at 9 minutes, stopped at 10.
        assertEquals(2, AudioHelper.getMusicTiming())
        // Destroying the screen must neither stop playback nor cancel the timer.
        screen.pause().stop().destroy()
        idle(9 * 60_000)
        assertTrue(controller.isStartState)
        assertEquals("溪流", controller.nowPlaying!!.musicName)
        idle(60_000)
        assertFalse(controller.isStartState)
        assertFalse(Play.player.isPlaying)
    }

    @Test
    fun favouriteAndUnfavouriteWithTheThreeSecondGuard() {
        val music = Robolectric.buildActivity(MusicActivity::class.java).setup().get()
        val nature = music.fragmentList(NatureFragment::class.java)
        until { nature.adapter!!.itemCount == 15 }
        idle(100)
        val heart = nature.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.img_music_favo)
        assertFalse(heart.isSelected)
        // The first click collects; both the toast and the server's list confirm it.
        heart.performClick()
        until { heart.isSelected }
        assertEquals("收藏成功", Play.toast())
        assertEquals(listOf("海浪"), favourites())

        // The guard is passed by waiting with Thread.sleep. A click 300 ms after collecting leaves
        // the heart selected, and one made after a further 3100 ms goes through.
        heart.performClick()
        Thread.sleep(300)
        idle()
        assertTrue(heart.isSelected)
        Thread.sleep(3100)
        heart.performClick()
        until { !heart.isSelected }
        assertEquals("取消收藏成功", Play.toast())
        assertEquals(emptyList<String>(), favourites())
    }

    @Test
    fun theFavouritesListPlaysAndDropsAnUnfavouritedRow() {
        runBlocking {
            val model = MusicViewModel()
            // Collects ids 6 and 7 through the view model; id "0" is refused, so collectMusic
            // returns false.
            for (id in listOf("6", "7")) assertTrue(model.collectMusic(mapOf("musicId" to id, "collectStatus" to "1")))
            assertFalse(model.collectMusic(mapOf("musicId" to "0", "collectStatus" to "1")))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rl_my_music).performClick()
        val favo = Robolectric.buildActivity(MyFavoriteMusicActivity::class.java, Play.started(MyFavoriteMusicActivity::class.java)).setup().get()
        val list = favo.findViewById<RecyclerView>(R.id.rc_favo_music)
        // The two rows come from the two collections made above.
        until { list.adapter!!.itemCount == 2 }
        idle(100)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { controller.isStartState }
        assertEquals("鸟鸣", controller.nowPlaying!!.musicName)

        // A refresh that fails keeps the rows, and they still play.
        val refresh = favo.findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
        val saved = RetrofitClientInstance.baseUrl
        RetrofitClientInstance.baseUrl = "http://127.0.0.1:9/" // the server out of reach
        try {
            // isRefreshing is set by hand so that until can wait for the page to clear it when the
            // failed request ends.
            refresh.isRefreshing = true
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
            until { !refresh.isRefreshing }
        } finally {
            RetrofitClientInstance.baseUrl = saved
        }
        // The failed refresh keeps both rows, and the click below still plays from them.
        assertEquals(2, list.adapter!!.itemCount)
        idle(100)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        until { controller.nowPlaying!!.musicName == "溪流" }

        // Uncollecting from the favourites list removes the row and drops the track from the
        // server's list.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_music_favo).performClick()
        until { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("鸟鸣"), favourites())
    }

    /** An EEG frame (55 AA, type 2) whose samples are random (awake) or flat (asleep). */
    private fun eeg(awake: Boolean) = byteArrayOf(0x55, 0xAA.toByte(), 0, 0, 16, 0, 2) +
            ByteArray(14) { if (awake) Random.nextInt(256).toByte() else 100 }

    @Test
    fun brainWaveMusicFollowsTheSessionsEeg() {
        val data = DataHelper.instance
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val music = Robolectric.buildActivity(MusicActivity::class.java).setup().get()
        // Turning the switch on works even outside a session; the toast says it only takes effect
        // during monitoring.
        music.findViewById<SwitchMaterial>(R.id.btn_push_music).performClick()
        assertTrue(AudioHelper.getPushMusicType())
        assertEquals("仅在睡眠监测中有效", Play.toast())

        // A head device is set before startSleep, so the session runs with a head band attached.
        data.headDev = HNBleDevice(null, "HT-EEG01", "C0:00:00:00:00:01", 11, 1)
        // Starting the session starts push music, whose first track is "aries_sad".
        data.startSleep()
        until { controller.isStartState }
        assertEquals("aries_sad", controller.nowPlaying!!.musicName)
        ReflectionHelpers.setField(data, "isFirstData", false) // the head band's first frames, as its monitor service asks for them
        // 151 frames of random samples read as awake. The controller then plays a track whose
        // sleepStage is "W", queues two entries and sets isNeedRequest.
        repeat(151) { data.onHeadDataChanged(eeg(awake = true)) }
        until { controller.nowPlaying!!.sleepStage == "W" && controller.isStartState }
        assertTrue(AudioController.isNeedRequest)
        val track = controller.nowPlaying!!.musicName
        assertEquals(2, controller.queue.size)

        Thread.sleep(1000) // the next segment's file is named by the wall clock's second, which a session takes minutes to reach
        idle(6_500) // both plays of the W track
        // After both plays of the W track, playback stops to wait for more.
        assertFalse(controller.isStartState)
        // 151 flat frames clear isNeedRequest; over the next 10 s nothing starts and nowPlaying
        // stays the W track.
        repeat(151) { data.onHeadDataChanged(eeg(awake = false)) }
        until { !AudioController.isNeedRequest }
        // Ten seconds of clock is more than three 3 s tracks, so any track started here would
        // already show as playing or changed.
        idle(10_000)
        assertFalse(controller.isStartState)
        assertEquals(track, controller.nowPlaying!!.musicName)
    }
}
