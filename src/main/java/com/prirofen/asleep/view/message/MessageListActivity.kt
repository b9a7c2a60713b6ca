/*
 * Hosts MessageListFragment as the one fragment of a SingleFragmentActivity and sets the header
 * title text once the base view controls are initialised.
 */
package com.prirofen.asleep.view.message

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.SingleFragmentActivity

class MessageListActivity : SingleFragmentActivity() {
    //重写自: SingleFragmentActivity
    override fun createFragment(): Fragment {
        //创建 消息列表 Fragment
        return MessageListFragment()
    }

    override fun initViewControls() {
        super.initViewControls()
        findViewById<TextView>(R.id.tv_header_title).text = "消息列表"

    }
}
