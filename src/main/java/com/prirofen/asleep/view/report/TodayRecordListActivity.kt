/*
 * Hosts TodayRecordListFragment for one date. Callers build the launch intent with newIntent, and
 * createFragment copies that date from the intent into the fragment's arguments under the same
 * key.
 */
package com.prirofen.asleep.view.report

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.SingleFragmentActivity

class TodayRecordListActivity: SingleFragmentActivity() {

    companion object{
        /**
         * One key names both the intent extra and the fragment argument, so whoever sends and
         * whoever reads the date must both use this constant.
         */
        const val RECORD_DATE = ""

        fun newIntent(context: Context, curDate: String) : Intent {
            val intent = Intent(context, TodayRecordListActivity::class.java)
            intent.putExtra(RECORD_DATE, curDate)
            return intent
        }
    }

    override fun createFragment(): Fragment {
        val curDate = intent.getStringExtra(RECORD_DATE)

        val fragment = TodayRecordListFragment()
        val bundle = Bundle()
        bundle.putString(RECORD_DATE, curDate)
        fragment.arguments = bundle
        return fragment
    }

    override fun initViewControls() {
        super.initViewControls()
        findViewById<TextView>(R.id.tv_header_title).text = "今日全部记录"
    }
}
