/*
 * Hosts a single DailyReportDetailsFragment and hands it the sleep monitor id the activity was
 * started with. newDailyReportDetailsActivity stores the id as an Intent extra under
 * "sleepMonitorId", and createFragment copies it into the fragment's arguments under the same key,
 * so the two keys must stay in step.
 */
package com.prirofen.asleep.view.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.SingleFragmentActivity

class DailyReportDetailsActivity : SingleFragmentActivity() {

    companion object {
        fun newDailyReportDetailsActivity(context: Context, sleepMonitorId: String): Intent {
            val intent = Intent(context, DailyReportDetailsActivity::class.java)
            intent.putExtra("sleepMonitorId", sleepMonitorId)
            return intent
        }
    }

    override fun createFragment(): Fragment {
        // getStringExtra returns null when the extra is absent, and that null is passed on into
        // the arguments unchanged.
        val sleepMonitorId: String? = intent.getStringExtra("sleepMonitorId")
        val fragment = DailyReportDetailsFragment()
        val bundle = Bundle()
        bundle.putString("sleepMonitorId", sleepMonitorId)
        fragment.arguments = bundle
        return fragment
    }

    override fun initViewControls() {
        super.initViewControls()
        findViewById<TextView>(R.id.tv_header_title).text = "睡眠分析报告"
    }
}
