/*
 * Serves the music screens: each method makes one MusicRepository request and puts the DataResult,
 * or a value taken from it, into a LiveData that the view observes. Every method except
 * collectMusic launches in viewModelScope, so its request is cancelled when the ViewModel is
 * cleared. collectMusic is a suspend call that also returns whether the request succeeded. Both
 * help-music methods write to the same helpMusicLiveData, so whichever request finishes last sets
 * the value.
 */
package com.prirofen.asleep.view.music.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.view.music.repository.MusicRepository
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.bean.CollectMusicNum
import com.prirofen.comm.net.DataResult
import java.io.File
import kotlinx.coroutines.launch

class MusicViewModel : BaseViewModel() {

    //收藏
    var collectMusicLiveData = MutableLiveData<DataResult<Any?>>()
    suspend fun collectMusic(param: Map<String, String>): Boolean {
        val data = MusicRepository.collectMusic(param)
        // Setting LiveData.value must happen on the main thread, so callers have to resume this
        // suspend call there.
        collectMusicLiveData.value = data
        // Returns this request's result once it has come back.
        return data.isOk()
    }

    //我的收藏
    private val _musicCollectCounts = MutableLiveData<Int>()
    var musicCollectCounts: MutableLiveData<Int> = _musicCollectCounts
    fun loadMusicCollectCounts(){
        viewModelScope.launch {
            val collectCounts = MusicRepository.getCollectMusicCount()
            if(collectCounts.isOk()){
                val countBean : CollectMusicNum? = collectCounts.data
                // A null bean or a null count is shown as 0; a failed request leaves the previous
                // count in place.
                musicCollectCounts.value = countBean?.collectMusicNum ?: 0
            }
        }
    }

    //增加播放次数
    var addPlayCountLiveData =MutableLiveData<DataResult<Any?>>()
    fun addPlayCount(audio: AudioBean){
        viewModelScope.launch {
            val data = MusicRepository.addMusicPlayCount(audio)
            addPlayCountLiveData.value =  data
        }
    }

    //音乐帮助
    var helpMusicLiveData = MutableLiveData<DataResult<AudioBean>>()
    /**
     *    brainData 大脑数据
     */
    fun getHelpMusic(brainData: String) {
        val param = mapOf("sleepAidData" to brainData)
        viewModelScope.launch {
            helpMusicLiveData.value = MusicRepository.getHelpMusic(param)
        }
    }

    /**
     *    file 大脑数据文件
     */
    fun getHelpMusicByBrainFile(times: String, file: File) {
        // The file goes in its own map, separate from the text fields.
        val params = mapOf("require_num" to times, "music_type" to "3")
        val fileParams = mapOf("file" to file)
        viewModelScope.launch {
            helpMusicLiveData.value = MusicRepository.getHelpMusicByBrainFile(fileParams, params)
        }
    }
}
