/*
 * Exposes sleep-wake text to observers and tears down a scheduled wake-up. getSleepWakeStr loads
 * the stored text on viewModelScope and publishes it through sleepWakeLiveData, using a fixed
 * label when the text is null or blank. clearSleepWakeInfo cancels the alarm and the boot receiver
 * at once, then resets audio, the notification and the stored info in a coroutine.
 */
package com.prirofen.asleep.view.monitor

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.utils.AlarmClockUtil
import com.prirofen.asleep.utils.AppBootBroadcastReceiver
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.sleepnotification.SleepNotifyEvent
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.SleepID
import com.prirofen.comm.repository.AlarmClockBeanRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

class SleepViewModel : BaseViewModel() {
    var sleepId =  MutableLiveData<SleepID?>()
    private var _sleepWakeLiveData = MutableLiveData<String?>()
    val sleepWakeLiveData: MutableLiveData<String?> = _sleepWakeLiveData

    fun getSleepWakeStr() {
        viewModelScope.launch {
            var sleepWakeStr = AlarmClockBeanRepository.getSleepWakeTimeStr()
            sleepWakeStr = if (sleepWakeStr.isNullOrBlank()) "智能唤醒" else sleepWakeStr
            _sleepWakeLiveData.value = sleepWakeStr
        }
    }

    fun clearSleepWakeInfo() {
        AlarmClockUtil.cancelAlarm(ASleepApplication.aSleepApplication)
        AppBootBroadcastReceiver.disableAppBootReceiver(ASleepApplication.aSleepApplication)
        // GlobalScope keeps this cleanup going if the ViewModel is cleared first; the steps run in
        // order, ending with the repository clear.
        GlobalScope.launch {
            AudioHelper.setAwakeTime("")
            AudioHelper.stopAudio()
            EventBus.getDefault().post(SleepNotifyEvent.getSleepWakeNotifyEvent(""))
            AlarmClockBeanRepository.clearWwakeInfo()
        }
    }
}
