/*
 * Hosts the splash screen and builds its fragment from the launching intent, so a page number
 * passed in the extras reaches the splash logic.
 */
package com.prirofen.asleep.view.splash

import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.SingleFragmentActivity
import com.orhanobut.logger.Logger

class SplashActivity : SingleFragmentActivity() {
    override fun getLayoutRes(): Int = R.layout.act_splash

    override fun createFragment(): SplashFragment {
        val bundle = intent.extras
        if (bundle != null) {
            // Extras that lack this key give page 0.
            val pageNum = bundle.getInt("page_number", 0)
            Logger.d("SplashActivity pageNum:$pageNum")
            return SplashFragment.createFragment(pageNum)
        }
        return SplashFragment()
    }

    override fun initViewControls() {
    }

}
