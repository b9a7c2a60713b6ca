/*
 * Hosts the main screen: a ViewPager2 with swiping disabled whose page is picked by a bottom
 * RadioGroup, and a header bar whose title, visibility and report button follow the chosen tab.
 * initView attaches the adapter, shows the monitor page and registers the click listeners. The
 * radio listener is the one place that changes pages and header state. Between onCreate and
 * onDestroy the fragment is registered with EventBus, so a request for the day report checks the
 * record button and goes through that same listener.
 */
package com.prirofen.asleep.view.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2

import com.prirofen.asleep.R
import com.prirofen.asleep.event.ChangeReportDayPageEvent
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.dpmc.DPRecordsActivity
import com.prirofen.asleep.view.music.audio.event.ToMineEvent
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainFragment : BaseFragment() {

    /**
     * MainFragStateAdapter shares these page positions. nav_size must equal the number of ids, so
     * that getItemCount covers every position createFragment maps.
     */
    companion object{
        const val home_id = 0
        const val monitor_id = 1
        const val report_id = 2

        const val nav_size = 3

    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_main_layout
    }

    /**
     * Assigned in initView before the pager receives it as its adapter.
     */
    private lateinit var mainFragStateAdapter: MainFragStateAdapter

    override fun initView() {
        super.initView()

        mainFragStateAdapter = MainFragStateAdapter(this)



        requireView().findViewById<ViewPager2>(R.id.pager).adapter = mainFragStateAdapter
        // With swiping off, pages change only through the radio listener, which keeps the header
        // matched to the visible page.
        requireView().findViewById<ViewPager2>(R.id.pager).isUserInputEnabled = false
        requireView().findViewById<ConstraintLayout>(R.id.cons_hearder_drawer_layout).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_main_header).text = ""
        // These lines repeat the rd_sleep branch by hand. The check on the next lines runs before
        // the listener is attached, so the listener does not fire for this first selection.
        requireView().findViewById<ImageView>(R.id.iv_monitor).setImageResource(R.mipmap.icon_nav_bottom_sleep_select)
        requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(monitor_id,false)
        requireView().findViewById<RadioGroup>(R.id.rg_buttom_nav).check(R.id.rd_sleep)

        // The monitor image acts as the sleep tab. Checking rd_sleep lets the listener switch
        // pages and swap the icon to its selected version. RadioGroup ignores a check of the id
        // that is already checked, so clicking it on the sleep tab does nothing.
        requireView().findViewById<ImageView>(R.id.iv_monitor).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<RadioGroup>(R.id.rg_buttom_nav).check(R.id.rd_sleep)
            }

        })
        // This cast assumes the host is MainActivity and throws if it is not.
        requireView().findViewById<AppCompatImageView>(R.id.iv_drawer_opener).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                (activity as MainActivity).openDrawer(true)
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_more_report).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                startActivity(Intent(activity,DPRecordsActivity::class.java))
            }
        })
        requireView().findViewById<RadioGroup>(R.id.rg_buttom_nav).setOnCheckedChangeListener(object :RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    // The plus tab shows the title and the report list button.
                    R.id.rd_plus->{
                        requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(home_id,false)
                        requireView().findViewById<ConstraintLayout>(R.id.cons_hearder_drawer_layout).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_main_header).text = resources.getString(R.string.dpmc_name)
                        requireView().findViewById<ImageView>(R.id.iv_more_report).visibility = View.VISIBLE
                        requireView().findViewById<ImageView>(R.id.iv_monitor).setImageResource(R.mipmap.icon_nav_bottom_sleep_unselect)
                    }
                    // The sleep tab clears the title and hides the report button.
                    R.id.rd_sleep ->{
                        requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(monitor_id,false)
                        requireView().findViewById<ConstraintLayout>(R.id.cons_hearder_drawer_layout).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_main_header).text = ""
                        requireView().findViewById<ImageView>(R.id.iv_more_report).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_monitor).setImageResource(R.mipmap.icon_nav_bottom_sleep_select)
                    }
                    // The whole header container is hidden here, so the title and report button
                    // are left as they were. Both are set again when another tab is chosen.
                    R.id.rd_record->{
                        requireView().findViewById<ViewPager2>(R.id.pager).setCurrentItem(report_id,false)
                        requireView().findViewById<ConstraintLayout>(R.id.cons_hearder_drawer_layout).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_monitor).setImageResource(R.mipmap.icon_nav_bottom_sleep_unselect)
                    }
                }
            }

        })


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from here until the matching unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * This handler is delivered on the main thread, as view access requires. Checking rd_record
     * makes the listener show page report_id and hide the header.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun gotoDayReportPage(changeReportDayPageEvent: ChangeReportDayPageEvent){
        Logger.d("receive DayReport Page")
        requireView().findViewById<RadioGroup>(R.id.rg_buttom_nav).check(R.id.rd_record)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onToMineEvent(toMineEvent: ToMineEvent){
    }

}
