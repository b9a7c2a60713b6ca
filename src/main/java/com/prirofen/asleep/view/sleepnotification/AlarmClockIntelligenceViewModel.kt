/*
 * Holds the alarm entry this screen should show and saves new entries. saveWakeInfo stores an
 * AlarmClockBean through the repository, then posts a wake-type SleepNotifyEvent on the default
 * EventBus. getWakeInfo reads every stored entry and publishes one of them through the LiveData
 * field.
 */
package com.prirofen.asleep.view.sleepnotification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.AlarmClockBean
import com.prirofen.comm.repository.AlarmClockBeanRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.Date

class AlarmClockIntelligenceViewModel : BaseViewModel() {

    /**
     * setWakeupBeanLiveData replaces this whole instance, so observers attached to the old one
     * stop receiving values from getWakeInfo.
     */
    private var wakeupBeanLiveData: MutableLiveData<AlarmClockBean> =
        MutableLiveData<AlarmClockBean>()

    fun getWakeupBeanLiveData(): MutableLiveData<AlarmClockBean> {
        return wakeupBeanLiveData;
    }

    fun setWakeupBeanLiveData(wakeupBeanLiveData: MutableLiveData<AlarmClockBean>) {
        this.wakeupBeanLiveData = wakeupBeanLiveData
    }


    /**
     * 保存唤醒信息
     */
    fun saveWakeInfo(alarmClockBean: AlarmClockBean) {
        // GlobalScope keeps the save and the event post running even after this ViewModel is
        // cleared.
        GlobalScope.launch {
            AlarmClockBeanRepository.saveWakeupInfo(alarmClockBean)
            // The event carries empty content; only its type marks it as a wake notification.
            EventBus.getDefault().post(SleepNotifyEvent.getSleepWakeNotifyEvent(""))
        }
    }

    /**
     * 获取唤醒信息
     */
    fun getWakeInfo() {
        viewModelScope.launch {
            val wakeBeans = AlarmClockBeanRepository.getAllWakeupInfo()
            var wakeupBean = AlarmClockBean()
            if (wakeBeans.isNullOrEmpty()) {
                wakeupBeanLiveData.value = wakeupBean
            } else {
                var date=Date()
                // Keeps the last bean in list order whose time is later than now, not the
                // earliest: future times 9:00 then 7:00 give 7:00, while 7:00 then 9:00 give 9:00.
                // If no time is in the future, the empty AlarmClockBean is published.
                for (bean in wakeBeans) {
                    if(bean.time>date.time){
                        wakeupBean=bean
                    }
                }
                wakeupBeanLiveData.value = wakeupBean
            }
        }

    }


}
