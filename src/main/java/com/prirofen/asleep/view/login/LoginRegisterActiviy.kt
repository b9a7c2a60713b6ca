/*
 * Host activity for the login and registration layout, drawn under a transparent status bar.
 */
package com.prirofen.asleep.view.login

import android.os.Bundle

import com.blankj.utilcode.util.ActivityUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity

class LoginRegisterActiviy : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
    }
    override fun getLayoutRes() = R.layout.act_login_register

    /**
     * Back does not return to an earlier screen: it finishes this activity, then every activity
     * ActivityUtils tracks.
     */
    override fun onBackPressed() {
        finish()
        ActivityUtils.finishAllActivities()
    }
}
