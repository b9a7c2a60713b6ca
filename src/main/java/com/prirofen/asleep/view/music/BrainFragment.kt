/*
 * Shows a paged list of audio items, leaving paging to BaseListFragment while BrainViewModel
 * supplies the data. initViewModel must run before getData or getLiveData, because both read the
 * lateinit brainViewModel it assigns. Clicking an item posts a player event that carries the whole
 * list. A successful play-count result updates the listen fields of the item at currPos.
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
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.viewmodel.BrainViewModel
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult
import org.greenrobot.eventbus.EventBus

class BrainFragment: BaseListFragment<AudioBean>() {
    override fun getBaseQuickAdapter(): BaseQuickAdapter<AudioBean, BaseViewHolder> = MusicAdapter()

    private lateinit var brainViewModel: BrainViewModel

    /**
     * Index of the item whose play-count result is awaited; it is reset to -1 once that result is
     * handled.
     */
    private var currPos = -1

    override fun initViewModel(): ViewModel {
        brainViewModel = ViewModelProvider(this,
            SavedStateViewModelFactory(ASleepApplication.aSleepApplication, this,
                arguments)).get(BrainViewModel::class.java)
        // On a successful result with a non-empty list, marks the item at currPos as listened and
        // adds one to its count, e.g. 4 becomes 5 while null stays null, then refreshes the
        // adapter.
        brainViewModel.addPlayCountLiveData.observe(this, object : Observer<DataResult<Any?>> {
            override fun onChanged(t: DataResult<Any?>) {
                if (t.isOk()) {
                    val datas = getDatas()
                    if (datas.isNotEmpty()) {
                        datas.get(currPos).listenStatus = 1
                        datas.get(currPos).listenMusicNum = datas.get(currPos).listenMusicNum?.plus(1)
                        notifyDataAdapter()
                        currPos = -1
                    }
                }
            }
        })
        return brainViewModel
    }

    override fun getData(
        pageInfoData: PageInfoVM
    ) {

        // The query is set to "1" on every page request before fetching.
        pageInfoData.dataPageInfo.query = "1"
        brainViewModel.getMusicList(pageInfoData)
    }

    override fun getLiveData(): MutableLiveData<DataResult<List<AudioBean>>> {
        return brainViewModel.brainLiveDatas
    }

    override fun itemClick(item: AudioBean, position: Int) {
        var datas = getDatas()
        // The position is sent as a string together with the full current list, not only the
        // clicked item.
        EventBus.getDefault().post(EventBean(MusicConstant.MUSIC_PLAYER_AUDIO,""+position,datas))
        ++AudioHelper.playStatus

    }

    private fun updateListenStatus(audio: AudioBean){
       brainViewModel.addPlayCount(audio)
    }
}
