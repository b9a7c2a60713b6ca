/*
 * Shows the privacy policy page: it sets a fixed header title and hosts a web view fragment that
 * loads a page under the shared Retrofit base URL.
 */
package com.prirofen.asleep.view.mine.policy

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.SingleFragmentActivity
import com.prirofen.asleep.view.widgets.WebviewFragment
import com.prirofen.comm.net.RetrofitClientInstance

class PrivacyPolicyActivity : SingleFragmentActivity() {
    override fun createFragment(): Fragment {
        val textView = findViewById<TextView>(R.id.tv_header_title)
        textView.text = "隐私政策"
        // The path is appended straight onto the base URL, so the base URL must end with a slash.
        return WebviewFragment.newWebviewFragment("${RetrofitClientInstance.baseUrl}companyIntrod/privacy-policy.html")
    }
}
