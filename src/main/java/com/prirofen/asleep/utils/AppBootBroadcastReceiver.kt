/*
 * When the device finishes booting, this receiver reads the stored wake-up entries. If the chosen
 * future entry has wakeUp equal to 1, it schedules the intelligent clock through AlarmClockUtil,
 * sometimes five minutes early. The companion functions switch this receiver, or any receiver type
 * T, on or off in the package manager, so boot broadcasts reach it only while it is enabled.
 */
package com.prirofen.asleep.utils

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.prirofen.comm.bean.AlarmClockBean
import com.prirofen.comm.repository.AlarmClockBeanRepository
import com.orhanobut.logger.Logger

import java.util.Date

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppBootBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered here is ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) { // 开机完成
            Logger.d("onReceive ASleep" + intent.action)
            // launch returns at once, so onReceive finishes before the lookup and scheduling run.
            GlobalScope.launch {
                var alarmClockBeans = AlarmClockBeanRepository.getAllWakeupInfo()
                val currentDate = Date()
                var alarmClockBean: AlarmClockBean? = null

                if (alarmClockBeans.isNotEmpty()) {
                    // Keeps the last entry in list order whose time is after now, which is not
                    // necessarily the earliest one. With future entries 10 and then 60 minutes
                    // ahead, the 60-minute entry wins.
                    for (item: AlarmClockBean in alarmClockBeans) {
                        if (item.time > currentDate.time) {
                            alarmClockBean = item
                        }
                    }
                }

                // Only the one chosen entry is checked. If its wakeUp is not 1, no alarm is set,
                // even when another future entry has wakeUp set to 1.
                if (alarmClockBean != null && alarmClockBean.wakeUp == 1) {
                    val awakeTime: Long = aiAwakeTime(alarmClockBean)
                    AlarmClockUtil.startIntelligenceClock(context, awakeTime)
                }
            }
        }
    }

    companion object {
        fun enableAppBootReceiver(context: Context) {
            val receiver = ComponentName(context, AppBootBroadcastReceiver::class.java)
            val pm: PackageManager = context.packageManager
            // DONT_KILL_APP keeps the running process alive while the component state changes.
            pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        fun disableAppBootReceiver(context: Context) {
            val receiver = ComponentName(context, AppBootBroadcastReceiver::class.java)
            val pm: PackageManager = context.packageManager
            pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        /**
         * The reified T lets one call target any receiver class without passing a Class object.
         */
        inline fun <reified T : BroadcastReceiver> enableGenericAppBootReceiver(context: Context) {
            val receiver = ComponentName(context, T::class.java)
            val pm: PackageManager = context.packageManager
            pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP
            )
        }

        inline fun <reified T : BroadcastReceiver> disableGenericAppBootReceiver(context: Context) {
            val receiver = ComponentName(context, T::class.java)
            val pm: PackageManager = context.packageManager
            pm.setComponentEnabledSetting(
                receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP
            )
        }
    }

    // Wake 5 minutes early when the alarm is more than 20 minutes away (times in milliseconds)
    private fun aiAwakeTime(alarmClockBean: AlarmClockBean): Long {
        val currentTime: Long = System.currentTimeMillis()
        val timeUntilAlarm: Long = alarmClockBean.time - currentTime
        // The threshold is 1,200,000 ms. An alarm 30 minutes away returns its time minus 300,000
        // ms. One exactly 20 minutes away is not greater than the threshold and returns its time
        // unchanged.
        if (timeUntilAlarm > 1000 * 60 * 5 * 4) {
            return alarmClockBean.time - 1000 * 60 * 5
        } else {
            return alarmClockBean.time
        }
    }
}
