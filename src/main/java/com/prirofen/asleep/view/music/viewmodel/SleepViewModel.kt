/*
 * Gives an observing screen three LiveData streams: a paged audio list, a single audio item and
 * play-count update results. Paged list loads and play-count updates go through MusicRepository
 * inside viewModelScope coroutines, each replacing its LiveData value when done. Concurrent calls
 * are not ordered, so the result that arrives last is the one observers keep.
 */
package com.prirofen.asleep.view.music.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.view.music.repository.MusicRepository
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult
import com.orhanobut.logger.Logger

import kotlinx.coroutines.launch

class SleepViewModel(private val savedStateHandle: SavedStateHandle) : BaseViewModel() {

    var sleepLiveDatas = MutableLiveData<DataResult<List<AudioBean>>>()

    var sleepLiveData = MutableLiveData<DataResult<AudioBean>>()

    var addPlayCountLiveData = MutableLiveData<DataResult<Any?>>()

    /**
     * Reads paging state from pageInfo.dataPageInfo, so the caller sets the page on the PageInfoVM
     * before calling.
     */
    fun getMusicList(pageInfo: PageInfoVM) {
        viewModelScope.launch {
            val result = MusicRepository.getMusicList(pageInfo.dataPageInfo)
            sleepLiveDatas.value = result
        }
    }

    fun getMusic() {
        val key = savedStateHandle.get<String>("Cust_Data_Key") ?: ""
        Logger.d("key:$key")
        viewModelScope.launch {
            // Posts a successful result holding an empty AudioBean
            val audioBean = AudioBean()
            val result = DataResult(DataResult.STATES_OK, "", audioBean)
            // Written on the main thread, since viewModelScope dispatches there, so no postValue
            // is needed.
            sleepLiveData.value = result
        }
    }

    fun addPlayCount(audio: AudioBean) {
        viewModelScope.launch {
            val result = MusicRepository.addMusicPlayCount(audio)
            // Failures reach observers as a DataResult rather than an exception.
            addPlayCountLiveData.value = result
        }
    }

}
