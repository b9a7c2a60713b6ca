/*
 * Exposes audio data to the UI through three LiveData fields, each filled from a viewModelScope
 * coroutine that is cancelled when the ViewModel is cleared. getMusicList and addPlayCount publish
 * whatever DataResult MusicRepository returns. getMusic only logs the saved-state key and posts a
 * successful result that wraps a new AudioBean.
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

class BrainViewModel(private val savedStateHandle: SavedStateHandle) : BaseViewModel() {
    var brainLiveDatas: MutableLiveData<DataResult<List<AudioBean>>> =MutableLiveData<DataResult<List<AudioBean>>>()
    var brainLiveData: MutableLiveData<DataResult<AudioBean>> =MutableLiveData<DataResult<AudioBean>>()
    var addPlayCountLiveData :MutableLiveData<DataResult<Any?>> =MutableLiveData<DataResult<Any?>>()
    fun getMusicList(pageInfo: PageInfoVM ) {
        viewModelScope.launch {
            val result =  MusicRepository.getMusicList(pageInfo.dataPageInfo)
            // viewModelScope runs on the main dispatcher, so setting value directly instead of
            // calling postValue is allowed.
            brainLiveDatas.value = result
        }
    }
     fun getMusic() {
         // The key is null when no entry was saved under "Cust_Data_Key", and it is then logged as
         // an empty string.
         val key = savedStateHandle.get<String>("Cust_Data_Key")
         Logger.d("key:${key ?: ""}")
         viewModelScope.launch {
             val result  =  DataResult<AudioBean>(DataResult.STATES_OK, "", AudioBean())
             brainLiveData.value = result
         }
     }

      fun addPlayCount(audio :AudioBean) {
          viewModelScope.launch {
              val result  =  MusicRepository.addMusicPlayCount(audio)
              addPlayCountLiveData.value = result
          }
     }

}
