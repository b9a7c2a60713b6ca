/*
 * Exposes sleep reminder and paired-device-count data to the UI through LiveData, reading and
 * saving via SleepRemindRepository and sending or deleting push info via JPushRepository. Each
 * call launches a coroutine in viewModelScope, so results reach the LiveData fields asynchronously
 * and pending work is cancelled when the ViewModel is cleared. Saving also posts a
 * SleepNotifyEvent on the default EventBus.
 */
package com.prirofen.asleep.view.sleepnotification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.prirofen.comm.bean.AlarmClockSleepRemindBean
import com.prirofen.comm.bean.DeviceBindNum
import com.prirofen.comm.repository.JPushRepository
import com.prirofen.comm.repository.SleepRemindRepository

import java.util.Date

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

class SleepRemindViewModel : ViewModel() {

    var sleepRemindBeanLiveData: MutableLiveData<AlarmClockSleepRemindBean> = MutableLiveData()

    fun saveSleepRemindInfo(alarmClockSleepRemindBean: AlarmClockSleepRemindBean) {
        viewModelScope.launch {
            // The event below is posted only after this suspending save returns, so subscribers
            // react to completed saves.
            SleepRemindRepository.saveSleepRemindInfo(alarmClockSleepRemindBean)
            EventBus.getDefault().post(SleepNotifyEvent.getSleepRemindNotifyEvent(""))
        }
    }
    fun getSleepRemind() {
        viewModelScope.launch {
            val list = SleepRemindRepository.getAllSleepRemind()
            var sleepRemindBean = AlarmClockSleepRemindBean()
            if (list == null || list.isEmpty()) {
                sleepRemindBeanLiveData.value = sleepRemindBean
            } else {
                val now = Date()
                // Later matches overwrite earlier ones, so the last future reminder in list order
                // wins, not the nearest; e.g. times now+2h then now+1h yield the now+1h item. If
                // none is in the future, the blank default bean is published.
                for (item in list) {
                    if (item.sleepRemindTime > now.time) {
                        sleepRemindBean = item
                    }
                }
                sleepRemindBeanLiveData.value = sleepRemindBean
            }
        }
    }

    fun uploadJpushInfo(pushTime:String,jpushRegistrationID:String) {
        viewModelScope.launch {
            JPushRepository.uploadJpushInfo(pushTime,jpushRegistrationID)
        }
    }
    fun postDeleteJpushInfo() {
        viewModelScope.launch {
            JPushRepository.postDeleteJpushInfo()
        }
    }

    private val _deviceBindCount = MutableLiveData<Int>()
    var deviceBindCount = _deviceBindCount

    /**
     * 获取配对设备数量
     */
    fun loadDeviceBindCount() {
        viewModelScope.launch {
            val result = SleepRemindRepository.getDeviceBindCount()
            // A failed result leaves the LiveData unchanged; a payload that is not DeviceBindNum,
            // or a null count, publishes 0.
            if (result.isOk())
                deviceBindCount.value = (result.data as? DeviceBindNum)?.equipmentNum ?: 0
        }
    }
}
