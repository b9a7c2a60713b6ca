/*
 * Loads two labels for the monitor screen, a sleep-reminder time and a wake time, from their
 * repositories inside viewModelScope and publishes each to its own LiveData. The two getters run
 * independently, and when a repository returns null or blank text a fixed fallback label is posted
 * instead.
 */
package com.prirofen.asleep.view.monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.repository.AlarmClockBeanRepository
import com.prirofen.comm.repository.SleepRemindRepository

import kotlinx.coroutines.launch

class MonitorViewModel : BaseViewModel() {

    val  sleepRemindLiveData = MutableLiveData<String>()

    val sleepWakeLiveData = MutableLiveData<String>()

    fun getSleepRemindStr() {
      viewModelScope.launch {
          var str = SleepRemindRepository.getSleepRemindTimeStr()
          if (str.isNullOrBlank()) {
              str = "睡眠提醒"
          }
          // Setting value directly rather than calling postValue works because viewModelScope
          // launches on the main dispatcher.
          sleepRemindLiveData.value = str
      }

    }

    fun getSleepWakeStr(){
        viewModelScope.launch {
            var str = AlarmClockBeanRepository.getSleepWakeTimeStr()
            if (str.isNullOrBlank()){
                str = "智能唤醒"
            }
            sleepWakeLiveData.value = str
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
