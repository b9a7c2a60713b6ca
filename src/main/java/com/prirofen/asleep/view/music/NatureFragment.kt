/*
 * Fills a paged list of AudioBean items through BaseListFragment, which calls these overrides for
 * the adapter, the LiveData and each page request. initViewModel must run before getLiveData or
 * getData, because both use the lateinit view model. It registers two observers. One loads the
 * first item of a page as the default track when nothing is playing. The other marks the item at
 * currPos as listened after a play count reply. A tap hands the whole list and the tapped position
 * to EventBus subscribers instead of starting playback here.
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
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.audio.event.AudioStartNewEvent
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.viewmodel.NatureViewModel
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult

import org.greenrobot.eventbus.EventBus

class NatureFragment : BaseListFragment<AudioBean>() {
    private lateinit var natureViewModel:NatureViewModel
    /**
     * Index of the item whose listen state is updated when a play count reply succeeds. It is set
     * back to -1 after the update.
     */
    private var currPos:Int = -1
    override fun initViewModel(): ViewModel {
        // The factory gets the application and this fragment's arguments, so the view model
        // receives the arguments as saved-state defaults.
        natureViewModel = ViewModelProvider(this,SavedStateViewModelFactory(ASleepApplication.aSleepApplication,this,arguments))[NatureViewModel::class.java]
        natureViewModel.addPlayCountLiveData.observe(this, Observer {
            if (it.isOk()){

                if (getDatas().isNotEmpty()){
                    getDatas()[currPos].listenStatus = 1
                    // A null count stays null through ?.plus. Otherwise it grows by one, for
                    // example 4 becomes 5.
                    getDatas()[currPos].listenMusicNum = getDatas()[currPos].listenMusicNum?.plus(1)
                    notifyDataAdapter()
                    currPos = -1
                }
            }
        })
        // The first item of a loaded page becomes the default track. Null data loads nothing.
        natureViewModel.natureLiveDatas.observe(this, Observer {
            if (it.isOk()){
                if (it.data?.isNotEmpty() == true){
                    getLocalMusic(it.data!![0])
                }
            }
        })
        return natureViewModel
    }

    fun getLocalMusic(audio: AudioBean){
        // Acts only when no track is current, so a track already playing is not replaced when a
        // later page loads.
        if (AudioController.getInstance().nowPlaying == null) {
            //播放默认的
            AudioHelper.loadDefaultMusic(audio)
        }
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<AudioBean, BaseViewHolder> {
        return MusicAdapter()
    }

    override fun getLiveData(): MutableLiveData<DataResult<List<AudioBean>>> {
        return  natureViewModel.natureLiveDatas
    }

    override fun getData(pageInfoData: PageInfoVM) {
        // The query is set on the shared page state before each request made here.
        pageInfoData.dataPageInfo.query = "2"
        natureViewModel.getMusicList(pageInfoData)
    }

    override fun itemClick(item: AudioBean, position: Int) {
        val datas = getDatas()
        // The position travels as a string, together with the full list.
        EventBus.getDefault().post(EventBean(MusicConstant.MUSIC_PLAYER_AUDIO, "$position", datas))
        // Counted as a user-started play, as in MyFavoriteMusicActivity.
        AudioHelper.playStatus = AudioHelper.playStatus + 1

        EventBus.getDefault().post(AudioStartNewEvent(datas[position]))
    }

    private fun updateListenStatus(audio: AudioBean) {
        natureViewModel.addPlayCount(audio)
    }
}
