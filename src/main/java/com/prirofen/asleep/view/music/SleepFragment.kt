/*
 * Shows a paged list of sleep audio items from SleepViewModel and starts playback when a row is
 * tapped. initViewModel must run before getLiveData or getData, since both read the lateinit
 * sleepViewModel field it sets. A tap posts two EventBus events: the whole list with the tapped
 * position, then the tapped item. A play-count confirmation updates the row stored in currPos.
 */
package com.prirofen.asleep.view.music

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.view.base.BaseListFragment
import com.prirofen.asleep.view.music.adapter.MusicAdapter
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.event.AudioStartNewEvent
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.viewmodel.SleepViewModel
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult

import org.greenrobot.eventbus.EventBus

class SleepFragment : BaseListFragment<AudioBean>() {

    /**
     * -1 means no row is waiting for a play-count confirmation; any index stored here must be
     * within the current list.
     */
    private var currPos = -1
    private lateinit var sleepViewModel: SleepViewModel

    override fun initViewModel(): ViewModel {

        // The view model is scoped to this fragment and seeded with its arguments, so later calls
        // get the same instance.
        val sleepViewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(
                ASleepApplication.aSleepApplication,
                this,
                arguments
            )
        ).get(SleepViewModel::class.java)
        this.sleepViewModel = sleepViewModel
        // Mark the pending item as listened and bump its play count once the server confirms
        sleepViewModel.addPlayCountLiveData.observe(this, Observer {
            val datas: List<AudioBean> = getDatas()
            if (!datas.isEmpty() && currPos > -1) {
                datas[currPos].listenStatus = 1
                // A null count stays null; a count of 4 becomes 5.
                datas[currPos].listenMusicNum = datas[currPos].listenMusicNum?.plus(1)
                notifyDataAdapter()
                // Resetting to -1 makes a second confirmation leave the list unchanged.
                currPos = -1
            }
        })
        return sleepViewModel
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<AudioBean, BaseViewHolder> {
        return MusicAdapter()
    }

    override fun getLiveData(): MutableLiveData<DataResult<List<AudioBean>>> {
        return sleepViewModel.sleepLiveDatas
    }

    override fun getData(pageInfoData: PageInfoVM) {
        // Every page request from this fragment carries the query value "3".
        pageInfoData.dataPageInfo.query = "3"
        sleepViewModel.getMusicList(pageInfoData)
    }

    override fun itemClick(item: AudioBean, position: Int) {
        val datas : MutableList<AudioBean> = getDatas()
        // The position is sent as a string together with the full current list, so receivers can
        // index into that list.
        EventBus.getDefault().post(EventBean(MusicConstant.MUSIC_PLAYER_AUDIO, "" + position, datas))

        // The counter goes up on every tap, including repeat taps on the same row.
        AudioHelper.playStatus = AudioHelper.playStatus + 1
        EventBus.getDefault().post(AudioStartNewEvent(datas[position]))
    }

    private fun updateListenStatus(audio: AudioBean) {
        sleepViewModel.addPlayCount(audio)
    }
}
