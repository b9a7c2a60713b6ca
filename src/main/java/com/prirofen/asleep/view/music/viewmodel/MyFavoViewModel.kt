/*
 * Loads one page of the user's collected audio: getCollectList takes the page descriptor from
 * PageInfoVM, fetches it through MusicRepository in viewModelScope, and posts the DataResult to
 * favoLiveDatas.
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
import kotlinx.coroutines.launch

class MyFavoViewModel(private val savedStateHandle: SavedStateHandle) : BaseViewModel() {

    //我的收藏页面
    var favoLiveDatas = MutableLiveData<DataResult<List<AudioBean>>>()

    /**
     * 获取收藏列表
     */
    fun getCollectList(pageInfo: PageInfoVM) {
        viewModelScope.launch {
            val data = MusicRepository.getCollectList(pageInfo.dataPageInfo)

            // Failed results are posted as well, so observers must check the result themselves.
            favoLiveDatas.value = data

        }
    }

}
