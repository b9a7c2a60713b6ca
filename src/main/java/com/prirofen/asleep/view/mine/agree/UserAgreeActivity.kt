/*
 * Shows the user agreement as a single-fragment screen: it titles the header and hosts a web view
 * fragment that loads an agreement page.
 */
package com.prirofen.asleep.view.mine.agree

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.SingleFragmentActivity
import com.prirofen.asleep.view.widgets.WebviewFragment
import com.prirofen.comm.net.RetrofitClientInstance

class UserAgreeActivity : SingleFragmentActivity() {
    override fun createFragment(): Fragment {
        findViewById<TextView>(R.id.tv_header_title).text="用户协议"
        // The page path is appended directly to baseUrl, so baseUrl must end with a slash.
        return WebviewFragment.newWebviewFragment("${RetrofitClientInstance.baseUrl}companyIntrod/user-agreement.html")

    }
}
