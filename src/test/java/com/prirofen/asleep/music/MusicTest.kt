package com.prirofen.asleep.music

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.music.Play.controller
import com.prirofen.asleep.music.Play.idle
import com.prirofen.asleep.music.Play.until
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.music.MusicActivity
import com.prirofen.asleep.view.music.MyFavoriteMusicActivity
import com.prirofen.asleep.view.music.NatureFragment
import com.prirofen.asleep.view.music.repository.MusicRepository
import com.prirofen.comm.bean.DataPageInfo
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

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    @Before
    fun setUp() {
        Play.fresh()
        TestAccount.signIn()
    }

    @After
    fun tearDown() {
        DataHelper.instance.isSleep = false
        DataHelper.instance.headDev = null
    }

    private fun favourites() = runBlocking { MusicRepository.getCollectList(DataPageInfo()) }.data!!.map { it.musicName }

    private fun <T> MusicActivity.fragmentList(type: Class<T>): RecyclerView =
        idle(100).let { Play.list(supportFragmentManager.fragments.single { type.isInstance(it) }.requireView()) }

    @Test
    fun j23FavouriteAndUnfavouriteWithTheThreeSecondGuard() {
        val music = Robolectric.buildActivity(MusicActivity::class.java).setup().get()
        val nature = music.fragmentList(NatureFragment::class.java)
        until { nature.adapter!!.itemCount == 15 }
        idle(100)
        val heart = nature.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<ImageView>(R.id.img_music_favo)
        assertFalse(heart.isSelected)
        heart.performClick()
        until { heart.isSelected }
        assertEquals("收藏成功", Play.toast())
        assertEquals(listOf("海浪"), favourites())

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
    fun j24TheFavouritesListPlaysAndDropsAnUnfavouritedRow() {
        runBlocking {
            for (id in listOf("6", "7")) assertTrue(MusicRepository.collectMusic(mapOf("musicId" to id, "collectStatus" to "1")).isOk())
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rl_my_music).performClick()
        val favo = Robolectric.buildActivity(MyFavoriteMusicActivity::class.java, Play.started(MyFavoriteMusicActivity::class.java)).setup().get()
        val list = favo.findViewById<RecyclerView>(R.id.rc_favo_music)
        until { list.adapter!!.itemCount == 2 }
        idle(100)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        until { controller.isStartState }
        assertEquals("鸟鸣", controller.nowPlaying!!.musicName)

        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_music_favo).performClick()
        until { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("鸟鸣"), favourites())
    }

}
