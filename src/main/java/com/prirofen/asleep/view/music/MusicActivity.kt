/*
 * Runs the music screen: two fragment pages in a ViewPager2 tied to a TabLayout, and a switch that
 * turns an automatic "push music" mode on or off and stores that choice through AudioHelper. While
 * the switch is on, a mask image over the content takes every touch. If the head device is
 * connected and a sleep session is running, turning the switch on also starts data saving and
 * plays a bundled track. The fragments send playback requests as EventBus events, which are
 * handled on the main thread between register in onCreate and unregister in onDestroy. initView
 * runs before initData, which observes the ViewModel's LiveData.
 */
package com.prirofen.asleep.view.music

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ToastUtils
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.adapter.SimpleFragmentAdapter
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.util.LogUtils
import com.prirofen.asleep.view.music.util.MusicLogFile
import com.prirofen.asleep.view.music.viewmodel.MusicViewModel
import com.prirofen.comm.bean.AudioBean

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MusicActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_music
    }
    /**
     * The list order sets each page's tab: index 0 gets the 自然音 label and index 1 gets 古典音 in the
     * mediator lambda below.
     */
    private lateinit var fragments: List<Fragment>
    private lateinit var btnPushMusic: SwitchMaterial
    private lateinit var musicViewModel: MusicViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        musicViewModel = ViewModelProvider(this).get(MusicViewModel::class.java)
        initView()
        initData()
    }

    private fun initView() {
        findViewById<Toolbar>(R.id.tool_bar).title = ""
        setSupportActionBar(findViewById(R.id.tool_bar))

        fragments = listOf(
            NatureFragment(),
            SleepFragment()
        )

        // With a limit of 1 and only two pages, both fragments stay created while the user swipes
        // between them.
        findViewById<ViewPager2>(R.id.vp2).offscreenPageLimit = 1
        findViewById<ViewPager2>(R.id.vp2).adapter = SimpleFragmentAdapter(this, fragments)
        // The adapter is set on the line before because TabLayoutMediator.attach needs the
        // ViewPager2 to have an adapter already. A position above 1 would get a tab with no text.
        TabLayoutMediator(findViewById(R.id.tab_layout), findViewById(R.id.vp2)) { tab, position ->
            if (position == 0) {
                tab.text = "自然音"
            } else if (position == 1) {
                tab.text = "古典音"
            }
        }.attach()

        // The TabLayout's first child is its internal LinearLayout that holds the tab views, so
        // dividers are drawn between the tabs, inset by 40 pixels.
        findViewById<TabLayout>(R.id.tab_layout).run {
            (getChildAt(0) as LinearLayout).run {
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE // 设置分割线显示位置(只中间显示)
                dividerDrawable =
                    ContextCompat.getDrawable(applicationContext, R.drawable.tablayout_divider_vetical)
                dividerPadding = 40
            }
        }

        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }

        btnPushMusic = findViewById(R.id.btn_push_music)
        // The switch and mask are restored from the stored type before the listener is attached,
        // so setting isChecked here does not pause audio or show the toast.
        if (AudioHelper.getPushMusicType()) {
            findViewById<ImageView>(R.id.img_start_mask).visibility = View.VISIBLE
            btnPushMusic.isChecked = true
        } else {
            findViewById<ImageView>(R.id.img_start_mask).visibility = View.INVISIBLE
            btnPushMusic.isChecked = false
        }
        // 遮罩消费所有触摸事件
        findViewById<ImageView>(R.id.img_start_mask).setOnTouchListener { v, event -> true }
        // Each toggle changes the mask, pauses current audio and then saves the new state at the
        // end, whichever branch ran.
        btnPushMusic.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                findViewById<ImageView>(R.id.img_start_mask).visibility = View.VISIBLE
                AudioHelper.pauseAudio()
                ToastUtils.showShort("仅在睡眠监测中有效")
                // Local music starts only when the head device has a MAC, its status is CONNECTED
                // and a sleep session is active. Otherwise turning the switch on only shows the
                // mask, pauses audio and stores true.
                if (DataHelper.getInstance().headDev?.mac != null) {
                    if (DataHelper.getInstance().headDev?.status == CONNECTED && DataHelper.getInstance().isSleep) {
                        DataHelper.getInstance().startSaveDataForMusic(1)
                        playLocalMusic()
                    }
                }
            } else {
                findViewById<ImageView>(R.id.img_start_mask).visibility = View.INVISIBLE
                // Turning the switch off sets both shared request counters back to 0.
                MusicConstant.awakenMusic_requestTimes = 0
                MusicConstant.helpMusic_requestTimes = 0
                AudioHelper.pauseAudio()
            }
            AudioHelper.setPushMusicType(isChecked)
        }

        if (btnPushMusic.isChecked) {
            AudioController.getInstance().isStartState
        }
    }

    private fun initData() {
        observerData(musicViewModel.helpMusicLiveData, ::onHelpSuccess)
        observerData(musicViewModel.addPlayCountLiveData, ::onAddSuccess)
    }

    private fun onAddSuccess(data: Any?) {

    }

    private fun onHelpSuccess(data: AudioBean) {
        LogUtils.instance().logI("data :" + data)
    }

    /**
     * Selected tab labels are bold at 18sp, and unselected ones use the default typeface at 14sp
     * in a different color.
     */
    fun initTabTextSelected(isSelected: Boolean, tv: TextView) {
        tv.isSelected = isSelected
        tv.textSize = 18f
        tv.setTypeface(Typeface.DEFAULT_BOLD)
        tv.setTextColor(Color.parseColor("#032445"))
    }

    fun initTabTextUnSelected(isSelected: Boolean, tv: TextView) {
        tv.isSelected = isSelected
        tv.textSize = 14f
        tv.setTypeface(Typeface.DEFAULT)
        tv.setTextColor(Color.parseColor("#7482FC"))
    }

    /**
     * Builds a comma-separated string of 30000 numbers, "0,1,2,…,29999".
     */
    private fun initMockData(): String {
        val sb = StringBuffer("0")
        for (i in 1..29999) {
            sb.append("," + i)
        }
        return sb.toString()
    }

    private fun startHelpMusic() {
    }

    /**
     * event.msg holds an index into the list in event.obj. A non-numeric msg throws
     * NumberFormatException, and an index outside the list throws too. The list is copied into a
     * new ArrayList and sent with the chosen item. MUSIC_PLAYER_AUDIO goes to startMusicService
     * and MUSIC_PLAYER_FAVO_LIST goes to startMusicService4favo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayEvent(event: EventBean) {
        LogUtils.instance().logI("okhttp,onPlayEvent")
        if (event.tag == MusicConstant.MUSIC_PLAYER_AUDIO) {
            val pos = Integer.parseInt(event.msg)
            val itemList: MutableList<AudioBean> =
                event.obj as MutableList<AudioBean>
            val mediaItemList: ArrayList<AudioBean> = ArrayList()
            mediaItemList.addAll(itemList)
            AudioHelper.startMusicService(mediaItemList, itemList.get(pos))
        }
        if (event.tag == MusicConstant.MUSIC_PLAYER_FAVO_LIST) {
            val pos = Integer.parseInt(event.msg)
            val itemList: MutableList<AudioBean> =
                event.obj as MutableList<AudioBean>
            val mediaItemList: ArrayList<AudioBean> = ArrayList()
            mediaItemList.addAll(itemList)
            AudioHelper.startMusicService4favo(mediaItemList, itemList.get(pos))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in onCreate, so no events reach the activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this)
        LogUtils.instance().logI("okhttp,MusicActivity onDestroy")
    }

    /**
     * Builds an AudioBean from fixed values, with author "assets" and an empty path and image, and
     * passes it to AudioHelper.initPushMusic.
     */
    private fun playLocalMusic() {
        MusicLogFile.writeLog("播放本地助眠音乐", "播放中..." )
        var audioBean = AudioBean()
        audioBean.author = "assets"
        audioBean.musicPath = ""
        audioBean.musicImg = ""
        audioBean.musicName = "aries_sad"
        audioBean.volume = "50,40"
        audioBean.frequency = "2"
        AudioHelper.initPushMusic(audioBean)
    }
}
