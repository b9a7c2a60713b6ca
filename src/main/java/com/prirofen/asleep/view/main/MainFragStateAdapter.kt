/*
 * Supplies the pages of the main ViewPager2 by mapping MainFragment's position constants to new
 * fragments; FragmentStateAdapter calls getItemCount for the page count and createFragment for
 * each page it needs.
 */
package com.prirofen.asleep.view.main

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.prirofen.asleep.view.dpmc.DPMCFragment
import com.prirofen.asleep.view.monitor.MonitorFragment
import com.prirofen.asleep.view.report.ReportFragment

class MainFragStateAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {


    override fun createFragment(position: Int): Fragment {
        if(position == MainFragment.home_id){
            return DPMCFragment()
        }else if (position == MainFragment.monitor_id){
            return MonitorFragment()
        } else if (position == MainFragment.report_id){
            return ReportFragment()
        }
        // With nav_size 3 and ids 0, 1 and 2, every requested position matches a branch above, so
        // this MonitorFragment fallback is reached only if those constants change.
        return MonitorFragment()
    }

    override fun getItemCount(): Int {
        return MainFragment.nav_size
    }
}
