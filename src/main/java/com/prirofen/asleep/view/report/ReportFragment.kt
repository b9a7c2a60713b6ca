/*
 * Shows a three-page report pager (day, week, month) and keeps it in step with a radio group of
 * three buttons. Swiping is turned off, so pages change through the radio group's listener, which
 * moves the pager, highlights the checked button and shows the "more" icon only on the day page.
 * The pager's page callback checks the matching button back. An EventBus event sends the view back
 * to the day page, and the subscription lasts from attach to detach.
 */
package com.prirofen.asleep.view.report

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager2.widget.ViewPager2

import com.prirofen.asleep.R
import com.prirofen.asleep.event.ChangeReportDayPageEvent
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.base.BaseFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ReportFragment : BaseFragment() {

    /**
     * Registering here means events can arrive whenever the fragment is attached. The handler
     * below calls requireView, which throws if the view does not exist at that moment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        EventBus.getDefault().register(this)
    }

    /**
     * Unregisters the subscriber registered in onAttach, so a later attach can register it again.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_report_layout
    }

    @SuppressLint("NonConstantResourceId")
    override fun initView() {
        super.initView()

        val adapter = ReportFragStateAdapter(this)
        requireView().findViewById<ViewPager2>(R.id.report_pager).adapter = adapter
        // With swiping off, only the radio group and the day-page event below change the page.
        requireView().findViewById<ViewPager2>(R.id.report_pager).isUserInputEnabled = false

        // With three pages, a limit of 2 keeps every page alive from any position. For example, on
        // page 0 pages 1 and 2 stay created, so switching tabs does not rebuild them.
        requireView().findViewById<ViewPager2>(R.id.report_pager).offscreenPageLimit = 2
        // Page index 0, 1 or 2 maps to rd_day, rd_week or rd_month. When the listener below calls
        // setCurrentItem, this callback fires again, but check() on the already-checked button
        // returns without calling the listener, so the two do not loop.
        requireView().findViewById<ViewPager2>(R.id.report_pager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        requireView().findViewById<RadioGroup>(R.id.rg_top_nav_record).check(R.id.rd_day)
                    }
                    1 -> {
                        requireView().findViewById<RadioGroup>(R.id.rg_top_nav_record).check(R.id.rd_week)
                    }
                    2 -> {
                        requireView().findViewById<RadioGroup>(R.id.rg_top_nav_record).check(R.id.rd_month)
                    }
                }
            }
        })
        // Example: checking rd_week jumps the pager to page 1 with no animation and hides the
        // "more" icon. INVISIBLE keeps the icon's layout space. It then sets the highlight
        // background on rd_week and clears it on rd_day and rd_month.
        requireView().findViewById<RadioGroup>(R.id.rg_top_nav_record)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.rd_day -> {
                        requireView().findViewById<ImageView>(R.id.iv_more_report).visibility = View.VISIBLE
                        requireView().findViewById<ViewPager2>(R.id.report_pager).setCurrentItem(
                            0,
                            false
                        )
                        requireView().findViewById<RadioButton>(R.id.rd_day)
                            .setBackgroundResource(R.drawable.report_day_week_month_check_bg)
                        requireView().findViewById<RadioButton>(R.id.rd_week).background = null
                        requireView().findViewById<RadioButton>(R.id.rd_month).background = null
                    }
                    R.id.rd_week -> {
                        requireView().findViewById<ImageView>(R.id.iv_more_report).visibility = View.INVISIBLE
                        requireView().findViewById<ViewPager2>(R.id.report_pager).setCurrentItem(
                            1,
                            false
                        )
                        requireView().findViewById<RadioButton>(R.id.rd_week)
                            .setBackgroundResource(R.drawable.report_day_week_month_check_bg)
                        requireView().findViewById<RadioButton>(R.id.rd_day).background = null
                        requireView().findViewById<RadioButton>(R.id.rd_month).background = null
                    }
                    R.id.rd_month -> {
                        requireView().findViewById<ImageView>(R.id.iv_more_report).visibility = View.INVISIBLE
                        requireView().findViewById<ViewPager2>(R.id.report_pager).setCurrentItem(
                            2,
                            false
                        )
                        requireView().findViewById<RadioButton>(R.id.rd_month)
                            .setBackgroundResource(R.drawable.report_day_week_month_check_bg)
                        requireView().findViewById<RadioButton>(R.id.rd_day).background = null
                        requireView().findViewById<RadioButton>(R.id.rd_week).background = null
                    }
                }
            }

        // The icon is visible only on page 0, so the click casts the adapter's item 0 to
        // ReportDayFragment.
        requireView().findViewById<ImageView>(R.id.iv_more_report).setOnClickListener {
            (adapter.getItem(0) as ReportDayFragment).gotoTodayRecordListFragment()
        }

        // The cast needs the hosting activity to be MainActivity.
        requireView().findViewById<AppCompatImageView>(R.id.iv_drawer_opener).setOnClickListener {
            (activity as MainActivity).openDrawer(true)
        }

    }

    /**
     * MAIN delivery keeps the view calls on the UI thread. Checking rd_day runs the radio
     * listener, unless rd_day is already checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotoDayReportPage(changeReportDayPageEvent: ChangeReportDayPageEvent) {
        requireView().findViewById<RadioGroup>(R.id.rg_top_nav_record).check(R.id.rd_day)

    }

    override fun isShowActionBar(): Boolean {
        return false
    }


}
