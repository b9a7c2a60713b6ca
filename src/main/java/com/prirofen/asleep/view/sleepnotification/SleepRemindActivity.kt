/*
 * Lets the user pick a daily sleep-reminder time and switch it on or off, then saves it and
 * schedules or cancels the reminder. The view model's LiveData delivers the saved
 * AlarmClockSleepRemindBean into mSleepRemind, and each emission reruns initView. initView fills
 * the picker, toggle and mask from the bean and attaches listeners. Those listeners write the
 * picked hour, minute and on/off state back into the same bean and refresh the countdown text.
 * Accept runs saveSleepInfo, which needs a push registration ID before it saves, schedules or
 * cancels, and closes the screen.
 */
package com.prirofen.asleep.view.sleepnotification

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.TimePicker
import android.widget.ToggleButton

import androidx.activity.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.jpush.android.api.JPushInterface

import com.blankj.utilcode.util.ToastUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.utils.AlarmClockUtil
import com.prirofen.asleep.utils.NotificationUtil
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.util.DateTimeUtil
import com.prirofen.comm.bean.AlarmClockSleepRemindBean

import java.util.Arrays
import java.util.Calendar

class SleepRemindActivity : BaseActivity() {

    private val sleepRemindViewModel:SleepRemindViewModel by viewModels()

    /**
     * Shared state for the whole screen: it is replaced by each LiveData emission, changed in
     * place by the picker and toggle listeners, and read by displayCountDown and saveSleepInfo.
     */
    private var mSleepRemind = AlarmClockSleepRemindBean()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationUtil.checkNotification(this)
        sleepRemindViewModel.sleepRemindBeanLiveData.observe(this, Observer {
            mSleepRemind = it
            // initView runs on every emission, not just once, so a later emission resets the
            // widgets from the new bean and attaches fresh listeners.
            initView()
        })
        sleepRemindViewModel.getSleepRemind()
    }

    private fun initView(){

        val timePicker: TimePicker = findViewById(R.id.time_picker_sleep)
        //禁止子控件获取焦点
        timePicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS

        // An id of 0 seeds the bean with the current hour and minute and leaves the reminder off
        // with the mask shown; otherwise the saved hour, minute and on/off state drive the
        // widgets.
        if(mSleepRemind.id==0) {

            val calendar = Calendar.getInstance()
            val curHour = calendar.get(Calendar.HOUR_OF_DAY)
            val curMinute = calendar.get(Calendar.MINUTE)
            mSleepRemind.hour = curHour
            mSleepRemind.minute = curMinute
            // On the first pass the toggle and time listeners are only attached further down, so
            // these assignments do not write back into mSleepRemind.
            findViewById<ToggleButton>(R.id.alarm_SleepRemind_btn).isChecked = false
            findViewById<TimePicker>(R.id.time_picker_sleep).currentHour = mSleepRemind.hour
            findViewById<TimePicker>(R.id.time_picker_sleep).currentMinute = mSleepRemind.minute
            findViewById<View>(R.id.maskLayer_sleep).visibility = View.VISIBLE
        }else {
            val actionAccept = findViewById<TextView>(R.id.action_accept_sleep)
            actionAccept.visibility = View.VISIBLE
            // A sleepRemind of 1 means on, so the toggle is checked and the mask hidden; any other
            // value shows the mask.
            if (mSleepRemind.sleepRemind == 1) {
                findViewById<ToggleButton>(R.id.alarm_SleepRemind_btn).isChecked = true
                findViewById<View>(R.id.maskLayer_sleep).visibility = View.GONE
                actionAccept.visibility = View.VISIBLE
            } else {
                findViewById<ToggleButton>(R.id.alarm_SleepRemind_btn).isChecked = false
                findViewById<View>(R.id.maskLayer_sleep).visibility = View.VISIBLE
                actionAccept.visibility = View.VISIBLE
            }

            findViewById<TimePicker>(R.id.time_picker_sleep).currentHour = mSleepRemind.hour
            findViewById<TimePicker>(R.id.time_picker_sleep).currentMinute = mSleepRemind.minute
        }


        initToggleButton()
        initTimeSelect()
        displayCountDown()

        //取消
        findViewById<TextView>(R.id.action_cancel_sleep)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    finish()
                }
            })

        //确定
        findViewById<TextView>(R.id.action_accept_sleep)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    saveSleepInfo()
                }
            })
    }

    override fun getLayoutRes(): Int {
       return R.layout.act_sleep_remind
    }

    /**
     * 初始化时间选择
     */
    private  fun initTimeSelect() {
        val formatDateStr = getResources().getString(R.string.countdown_day_hour_minute)
        val timeTv = findViewById<TextView>(R.id.time_picker_tv_sleep)
        val timeTvStr = java.lang.String.format(formatDateStr, 1, 0, 0)
        timeTv.setText(timeTvStr)
        findViewById<TimePicker>(R.id.time_picker_sleep).setIs24HourView(true)
        displayCountDown()
        findViewById<TimePicker>(R.id.time_picker_sleep).setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
            override   fun onTimeChanged(timePicker: TimePicker, hourOfDay: Int, minute: Int) {
                // The new time goes into the shared bean before the countdown is redrawn, because
                // displayCountDown reads hour and minute from it.
                mSleepRemind.hour = hourOfDay
                mSleepRemind.minute = minute
                displayCountDown()
                // saveSleepInfo computes it again from the shown time, so an unmoved picker counts
                // too.
                mSleepRemind.sleepRemindTime = AlarmClockUtil.calculateNextTime(mSleepRemind.hour,mSleepRemind.minute)
            }
        })
    }

    /**
     * 初始化通知开关
     */
    private  fun initToggleButton() {
        //切换开关监听
        findViewById<ToggleButton>(R.id.alarm_SleepRemind_btn).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override  fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
                // Keeps sleepRemind (1 on, 0 off) and the mask's visibility in step; saveSleepInfo
                // later picks its branch from this value.
                if (isChecked) {
                    mSleepRemind.sleepRemind = 1
                    val maskView = findViewById<View>(R.id.maskLayer_sleep)
                    maskView.setVisibility(View.GONE)
                } else {
                    val maskView = findViewById<View>(R.id.maskLayer_sleep)
                    maskView.setVisibility(View.VISIBLE)
                    mSleepRemind.sleepRemind = 0
                }
            }
        })
    }

    /**
     * 显示倒计时
     */
    private fun  displayCountDown() {
        // Milliseconds from now until the time that AlarmClockUtil.calculateNextTime returns for
        // the bean's hour and minute.
        val diff = AlarmClockUtil.calculateNextTime(mSleepRemind.hour,mSleepRemind.minute)- System.currentTimeMillis()
        // Adding one minute before the integer division counts a partial minute as a whole one and
        // a full minute as two: 30 000 ms gives 1, and 90 000 ms gives (90 000 + 60 000) / 60 000
        // = 2. The total is then split into days, hours and minutes, so 1 500 minutes gives 1 day,
        // 1 hour, 0 minutes.
        var allMinutes: Long = (diff + 1000 * 60) / (1000 * 60)
        var days = allMinutes / 1440
        allMinutes = allMinutes - days * 1440
        var hours = allMinutes / 60
        val minutes = allMinutes - hours * 60
        // Uses the format for the largest nonzero unit; the last branch is reached only when
        // allMinutes is 0, and it shows the one-day, zero-hour, zero-minute text.
        if (days> 0) {
            val formatDateStr = getString(R.string.countdown_day_hour_minute)
            val timeTv = findViewById<TextView>(R.id.time_picker_tv_sleep)
            val timeTvStr:String = java.lang.String.format(formatDateStr, days, hours, minutes)
            timeTv.setText(timeTvStr)
        } else if(hours> 0) {
            val formatDateStr = getResources().getString(R.string.countdown_hour_minute)
            val timeTv = findViewById<TextView>(R.id.time_picker_tv_sleep)
            val timeTvStr:String = java.lang.String.format(formatDateStr, hours, minutes)
            timeTv.setText(timeTvStr)
        } else if(minutes != 0L) {
            val timeTvStr = getString(R.string.countdown_minute)
            val timeTv = findViewById<TextView>(R.id.time_picker_tv_sleep)
            timeTv.text = java.lang.String.format(timeTvStr, minutes)
        } else {
            val formatDateStr = getString(R.string.countdown_day_hour_minute)
            val timeTv = findViewById<TextView>(R.id.time_picker_tv_sleep)
            val timeTvStr:String= java.lang.String.format(formatDateStr, 1, 0, 0)
            timeTv.setText(timeTvStr)
        }
    }

    //保存所选时间，并调用推送接口
    private fun saveSleepInfo() {
        var hour: String? = if (mSleepRemind.hour> 9) java.lang.String.valueOf(mSleepRemind.hour) else "0" + mSleepRemind.hour
        var minute = if (mSleepRemind.minute> 9) java.lang.String.valueOf(mSleepRemind.minute) else "0" + mSleepRemind.minute
        // The next occurrence of the time the picker shows, whether or not it was moved.
        mSleepRemind.sleepRemindTime = AlarmClockUtil.calculateNextTime(mSleepRemind.hour, mSleepRemind.minute)
        // This one formatted string goes both to AudioHelper and to the push upload, so both see
        // the same time.
        val pushTime = DateTimeUtil.formatDateTime(mSleepRemind.sleepRemindTime)
        val jpushRegistrationID = JPushInterface.getRegistrationID(applicationContext)
        // Without a push registration ID nothing is saved, scheduled or cancelled; a short toast
        // is shown and the screen stays open.
        if (!TextUtils.isEmpty(jpushRegistrationID)) {
            // The bean is saved in both states, so switching off is stored as well as switching
            // on.
            sleepRemindViewModel.saveSleepRemindInfo(mSleepRemind)
            //执行极光推送
            //调用极光接口
            if (mSleepRemind.sleepRemind == 1) {
                //本地
                AlarmClockUtil.startSleepRemindClock(this, mSleepRemind.sleepRemindTime)
                AudioHelper.setSleepRemind(pushTime)
                //调用接口
                uploadJpushInfo(pushTime, jpushRegistrationID)
            } else {
                //当状态时关闭时，删除接口
                postDeleteJpushInfo()
                // Switching off deletes the push entry through the view model, cancels the local
                // alarm and clears the AudioHelper value with an empty string.
                AlarmClockUtil.cancelSleepRemind(this)
                AudioHelper.setSleepRemind("")
            }
            //延时
            Handler().postDelayed(object : Runnable {
                public override fun run() {
                    // The Handler was created on the click's main thread, so this runs there 300
                    // ms after the save calls were started.
                    finish()
                }
            }, 300)
        } else {
            ToastUtils.showShort("设置极光推送失败")
        }
    }

    /**
     * 删除睡觉提醒推送
     */
    private fun postDeleteJpushInfo() {
        sleepRemindViewModel.postDeleteJpushInfo()
    }

    /**
     * 上传睡觉提醒推送
     */
    private fun uploadJpushInfo(pushTime: String, jpushRegistrationID: String) {
        // pushTime is the DateTimeUtil string built in saveSleepInfo; the registration ID has
        // already been checked to be non-empty.
        sleepRemindViewModel.uploadJpushInfo(pushTime,jpushRegistrationID)
    }

}
