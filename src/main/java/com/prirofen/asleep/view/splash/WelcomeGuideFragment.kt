/*
 * Shows one welcome guide page chosen by the selection argument. A start button on that page opens
 * the login screen, records that the guide has been seen and closes the host activity.
 */
package com.prirofen.asleep.view.splash

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.blankj.utilcode.util.SPUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.login.LoginRegisterActiviy

class WelcomeGuideFragment : BaseFragment() {


    companion object {
        fun newFragment(selection: Int): WelcomeGuideFragment {
            val fragment = WelcomeGuideFragment()
            val bundle = Bundle()
            bundle.putInt("selection", selection)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun inflaterRootView(): Int {
        val sel = arguments?.getInt("selection", 0)
        // Selection 1 gives guid_view2 and 2 gives guid_view3; 0, any other number, or missing
        // arguments (sel is then null) give guid_view1.
        return when (sel) {
            1 -> {
                R.layout.guid_view2
            }
            2 -> {
                R.layout.guid_view3
            }
            else -> {
                R.layout.guid_view1
            }
        }
    }

    override fun initView() {
        super.initView()
        val btnTest = getRootView().findViewById<View>(R.id.btn_start)
        // Safe call, because a page whose layout has no btn_start gets no listener.
        btnTest?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                enterLoginPage()
            }
        })
    }

    private fun enterLoginPage() {
        startActivity(Intent(activity, LoginRegisterActiviy::class.java))
        SPUtils.getInstance().put("Guid_is_first", true)
        activity?.finish()
    }
}
