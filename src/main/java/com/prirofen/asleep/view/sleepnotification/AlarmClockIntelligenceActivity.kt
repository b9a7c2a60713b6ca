/*
 * Lets the user pick a wake-up time on a 24-hour TimePicker, switch the smart alarm on or off, see
 * a live countdown, and on accept save the choice and either schedule or cancel the alarm. Control
 * starts in onCreate, which observes the view model's bean LiveData and asks it to load; each
 * delivered bean replaces mAlarmClockBean and rebuilds the screen through initView. The picker and
 * switch listeners then edit that one shared bean in place, and saveWakeInfo reads it to persist
 * and schedule. Whenever hour or minute changes, displayCountDown must run so that the bean's time
 * field follows them.
 */
package com.prirofen.asleep.view.sleepnotification

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TimePicker
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.utils.AlarmClockUtil
import com.prirofen.asleep.utils.AppBootBroadcastReceiver
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.comm.bean.AlarmClockBean
import com.prirofen.comm.utils.DateUtils
import kotlinx.android.synthetic.main.act_alarm_clock_intelligence.*
import java.util.Calendar
import java.util.Date

class AlarmClockIntelligenceActivity : BaseActivity() {
    private val alarmClockIntelligenceViewModel: AlarmClockIntelligenceViewModel by viewModels()

    /**
     * Placeholder until the LiveData delivers a bean; an id of 0 is treated by initView as having
     * no stored alarm.
     */
    private var mAlarmClockBean: AlarmClockBean = AlarmClockBean()

    override fun getLayoutRes(): Int = R.layout.act_alarm_clock_intelligence

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every emission reruns initView, so the picker values and all listeners are set again
        // from the newly received bean.
        alarmClockIntelligenceViewModel.getWakeupBeanLiveData().observe(this,
            Observer<AlarmClockBean> { alarmClockBean ->
                mAlarmClockBean = alarmClockBean
                initView()
            })
        // Starts the load; its result reaches the screen only through the observer registered
        // above.
        alarmClockIntelligenceViewModel.getWakeInfo()
    }

    private fun initView() {
        time_picker_sleep.setIs24HourView(true)
        //禁止TImePicker获取焦点
        time_picker_sleep.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        // With no stored alarm the bean is seeded with the current clock time and the switch
        // starts off; the accept button's visibility is left as the layout sets it.
        if (mAlarmClockBean.id == 0) {
            val calendar = Calendar.getInstance()
            val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
            val minute: Int = calendar.get(Calendar.MINUTE)
            mAlarmClockBean.hour = hour
            mAlarmClockBean.minute = minute
            alarm_SleepRemind_btn.isChecked = false
            time_picker_sleep.currentHour = mAlarmClockBean.hour
            time_picker_sleep.currentMinute = mAlarmClockBean.minute
            // The mask layer is shown exactly while the switch is off, both here and in the toggle
            // listener.
            maskLayer_sleep.visibility = View.VISIBLE
        } else {
            action_accept_sleep.visibility = View.VISIBLE
            if (mAlarmClockBean.wakeUp == 1) {
                alarm_SleepRemind_btn.isChecked = true
                maskLayer_sleep.visibility = View.GONE
                action_accept_sleep.visibility = View.VISIBLE
            } else {
                alarm_SleepRemind_btn.isChecked = false
                maskLayer_sleep.visibility = View.VISIBLE
                action_accept_sleep.visibility = View.VISIBLE
            }
            time_picker_sleep.currentHour = mAlarmClockBean.hour
            time_picker_sleep.currentMinute = mAlarmClockBean.minute
        }
        // Listeners are attached after the picker and switch get their starting values, so on the
        // first build those assignments do not reach the listeners.
        initToggleButton()
        initTimeSelect()
        displayCountDown()
        action_cancel_sleep.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        action_accept_sleep.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                saveWakeInfo()
            }
        })
    }

    private fun initTimeSelect() {
        val calDay = 1
        val calHour = 0
        val calMinute = 0
        val formatStr = resources.getString(R.string.countdown_day_hour_minute)
        // Placeholder text of one day, zero hours and zero minutes, which displayCountDown
        // overwrites a few lines later.
        time_picker_tv_sleep.text = String.format(formatStr, calDay, calHour, calMinute)
        time_picker_sleep.setIs24HourView(true)
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(System.currentTimeMillis())
        displayCountDown()
        //监听计时器，显示倒计时
        time_picker_sleep.setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
                // Each picker change writes the new hour and minute into the bean and refreshes
                // the countdown; displayCountDown also stores the next trigger time.
                override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minute: Int) {
                    mAlarmClockBean.hour = hourOfDay
                    mAlarmClockBean.minute = minute
                    displayCountDown()
                    mAlarmClockBean.time = AlarmClockUtil.calculateNextTime(mAlarmClockBean.hour, mAlarmClockBean.minute)
                }
            })
    }

    private fun initToggleButton() {
        alarm_SleepRemind_btn.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // wakeUp is 1 when the switch is on and 0 when off; saveWakeInfo branches on
                    // this value.
                    if (isChecked) {
                        mAlarmClockBean.wakeUp = 1
                        maskLayer_sleep.visibility = View.GONE
                    } else {
                        maskLayer_sleep.visibility = View.VISIBLE
                        mAlarmClockBean.wakeUp = 0
                    }
                }
            })
    }

    /**
     * 显示倒计时
     */
    private fun displayCountDown() {
        // Also stores the computed trigger time in the bean, so callers rely on this method to
        // keep time in step with hour and minute.
        val remindTime = AlarmClockUtil.calculateNextTime(mAlarmClockBean.hour, mAlarmClockBean.minute)
        mAlarmClockBean.time = remindTime
        val currentTime = System.currentTimeMillis()
        // One extra minute is added before splitting, so a partial minute counts as a whole one;
        // for example 59 min 20 s left becomes 60 min 20 s and shows as 1 hour 0 minutes.
        var dt = remindTime - currentTime + 60 * 1000

        val dayMillis = (1000 * 60 * 60 * 24).toLong()
        val calDay = dt / dayMillis
        dt -= dayMillis * calDay

        val hourMillis = (1000 * 60 * 60).toLong()
        val calHour = dt / hourMillis
        dt -= hourMillis * calHour

        val minuteMillis = (1000 * 60).toLong()
        val calMinute = dt / minuteMillis
        // Uses the coarsest non-zero unit; for example 2 h 31 min gives calDay 0 and calHour 2,
        // which selects the hour-minute format, and if all three units are zero a fixed text of
        // one day, zero hours and zero minutes is shown.
        if (calDay > 0) {
            val formatStr: String = this.getString(R.string.wake_countdown_day_hour_minute)
            time_picker_tv_sleep.text = String.format(formatStr, calDay, calHour, calMinute)
        } else if (calHour > 0) {
            val formatStr = resources.getString(R.string.wake_countdown_hour_minute)
            time_picker_tv_sleep.text = String.format(formatStr, calHour, calMinute)
        } else if (calMinute != 0L){
            val formatStr: String = this.getString(R.string.wake_countdown_minute)
            time_picker_tv_sleep.text = String.format(formatStr, calMinute)
        } else {
            val formatStr: String = this.getString(R.string.wake_countdown_day_hour_minute)
            time_picker_tv_sleep.text = String.format(formatStr, 1, 0, 0)
        }
    }

    private fun saveWakeInfo() {
        val hour = if (mAlarmClockBean.hour > 9) mAlarmClockBean.hour.toString() else "0" + mAlarmClockBean.hour
        val minute = if (mAlarmClockBean.minute > 9) mAlarmClockBean.minute.toString() else "0" + mAlarmClockBean.minute
        // The bean is handed to the view model for saving before any alarm is scheduled or
        // cancelled.
        alarmClockIntelligenceViewModel.saveWakeInfo(mAlarmClockBean)
        // When on, stores the wake time, schedules the smart clock at aiAwakeTime, stores that
        // start time and enables the boot receiver; when off, cancels the alarm and disables the
        // receiver.
        if (mAlarmClockBean.wakeUp == 1) {
            AudioHelper.setAwakeTime(DateUtils.formatDateFullFormat(Date(mAlarmClockBean.time)))
            val aiAwakeTime = aiAwakeTime()
            AlarmClockUtil.startIntelligenceClock(this, aiAwakeTime)
            AudioHelper.setAwakeMusicTime(DateUtils.formatDateFullFormat(Date(aiAwakeTime)))
            AppBootBroadcastReceiver.enableAppBootReceiver(ASleepApplication.aSleepApplication)
        } else {
            AlarmClockUtil.cancelAlarm(this)
            AppBootBroadcastReceiver.disableAppBootReceiver(ASleepApplication.aSleepApplication)
        }
        this.finish()
    }

    /**
     * 计算智能闹钟的启动时间
     */
    private fun aiAwakeTime(): Long {
        val currentTime = System.currentTimeMillis()
        var aiAwakeTime = 0L
        // 大于20分钟，才启动5分钟的智能闹钟
        if (mAlarmClockBean.time - currentTime > 1200000) {
            aiAwakeTime = mAlarmClockBean.time - 300000
        } else {
            aiAwakeTime = mAlarmClockBean.time
        }
        return aiAwakeTime
    }
}
