/*
 * Uses a TimePicker as a countdown picker, with the hour and minute spinners widened to 0–59 so
 * they stand for minutes and seconds. The starting value depends on the "power" extra. Changes are
 * echoed to a text line. OK returns the two values as "hour" and "minute" extras with RESULT_OK,
 * while the navigation icon closes the screen without setting a result.
 */
package com.prirofen.asleep.view.dpmc

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.widget.Toolbar

import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity

class DPTimeActivity : BaseActivity() {

    /**
     * Stays 1 when the starting intent has no "power" extra.
     */
    var power = 1;

    override fun getLayoutRes(): Int {
        return R.layout.activity_dp_time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TimePicker>(R.id.time_picker).setIs24HourView(true)
        power = intent.getIntExtra("power", 1)
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.tool_bar_dp)
        toolbar.setNavigationIcon(R.mipmap.ic_return)
        val tvOk = toolbar.findViewById<TextView>(R.id.tv_ok)
        // The extras named "hour" and "minute" carry the minute and second values chosen on this
        // screen.
        tvOk.setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "hour",
                findViewById<TimePicker>(R.id.time_picker).hour
            )
            intent.putExtra(
                "minute",
                findViewById<TimePicker>(R.id.time_picker).minute
            )
            setResult(RESULT_OK, intent)
            finish()
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }
        // Looks up the platform's internal ids for the picker's spinners. The casts below need
        // spinner mode, and they throw if a view is missing or is not a NumberPicker.
        val system = Resources.getSystem()
        val hours = system.getIdentifier("hour", "id", "android")
        val minute = system.getIdentifier("minute", "id", "android")

        // The hour and minute spinners are reused as minutes and seconds
        val mHourSpinner = findViewById<TimePicker>(R.id.time_picker).findViewById(hours) as NumberPicker
        val mMinuteSpinner =
            findViewById<TimePicker>(R.id.time_picker).findViewById(minute) as NumberPicker
        mHourSpinner.minValue = 0
        mHourSpinner.maxValue = 59
        mMinuteSpinner.minValue = 0
        mMinuteSpinner.maxValue = 59


        // Hide the AM/PM selector
        val timePickerLayout = findViewById<TimePicker>(R.id.time_picker).getChildAt(0) as ViewGroup
        // This walks the platform picker's child layout by index; a missing child before the last
        // step makes the cast throw.
        val dayLayout = timePickerLayout.getChildAt(1) as ViewGroup
        val am = dayLayout.getChildAt(1)
        // Newer platform layouts hold no AM/PM view there; the 24-hour view hides it anyway.
        am?.visibility = View.GONE

        // A power above 4 starts at 20 minutes; 4 or below, including the default of 1, starts at
        // 40.
        mHourSpinner.value = if (power > 4) 20 else 40
        mMinuteSpinner.value = 0
        // Setting NumberPicker values does not notify the picker's change listener, so the first
        // text is written here by hand.
        findViewById<TextView>(R.id.tv_time).text =
            mHourSpinner.value.toString() + " 分钟 " + mMinuteSpinner.value.toString() + " 秒后自动关闭"
        // hourOfDay holds the minutes and minute holds the seconds.
        findViewById<TimePicker>(R.id.time_picker).setOnTimeChangedListener { _, hourOfDay, minute ->
            findViewById<TextView>(R.id.tv_time).text =
                hourOfDay.toString() + " 分钟 " + minute.toString() + " 秒后自动关闭"
        }
    }
}
