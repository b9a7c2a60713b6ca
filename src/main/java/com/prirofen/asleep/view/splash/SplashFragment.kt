/*
 * Decides where the app goes at launch. With no network it shows a toast and closes the activity
 * after 3 s. On first use it shows a consent dialog, and its yes button records acceptance and
 * opens the welcome guide. Otherwise it asks the view model to refresh the stored token and caches
 * each emitted token in newToken. After 3.5 s it sends the user to login or to the main screen
 * based on that cached token, passing page_number through to the main screen.
 */
package com.prirofen.asleep.view.splash

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.prirofen.asleep.view.mine.agree.UserAgreeActivity
import com.prirofen.asleep.view.mine.policy.PrivacyPolicyActivity
import com.prirofen.comm.bean.Token
import com.orhanobut.logger.Logger

class SplashFragment : BaseFragment() {

    /**
     * Delayed action that runs gotoNextStep; it is kept in a field so onDestroyView can cancel it.
     */
    private lateinit var runnable: Runnable
    private lateinit var handler: Handler
    /**
     * Latest token delivered by the view model; it stays null until the first emission arrives.
     */
    private var newToken: Token? = null
    private val splashViewModel: SplashViewModel by viewModels()

    companion object {
        const val KEY_FIRST_USER = "key_first_use"
        // Stores the page number under the same key that SplashActivity reads and gotoMainActivity
        // forwards.
        fun createFragment(pageNum: Int) = SplashFragment().apply {
            arguments = bundleOf("page_number" to pageNum)
        }
    }

    override fun inflaterRootView(): Int = R.layout.fra_splash_layout

    override fun initView() {
        hideSupportActionBar()
        runnable = Runnable {
            gotoNextStep()
        }
        handler = Handler()

        if (NetworkUtils.isConnected()) {
            // The flag is false until the consent dialog's yes button stores true, so the token
            // path only runs after that.
            if (!SPUtils.getInstance().getBoolean(KEY_FIRST_USER)) {
                dealFirstUse()
            } else {
                refreshToken()
                // The token is read after this fixed delay, not when it arrives; if the view model
                // has not emitted within 3.5 s, newToken is still null and the user goes to the
                // login page.
                handler.postDelayed(runnable, 3500)
            }
        } else {
            ToastUtils.showShort("当前网络不可用,App将退出！")
            handler.postDelayed(object : Runnable {
                override fun run() {
                    activity?.finish()
                }
            }, 3000)
        }

    }

    private fun refreshToken() {
        splashViewModel.refreshToken()
        splashViewModel.tokenLiveData.observe(this, object : Observer<Token> {
            override fun onChanged(value: Token?) {
                newToken = value
            }
        })
    }

    private fun gotoNextStep() {
        // Null, expired and empty tokens all lead to login; only a token that passes both checks
        // opens the main screen.
        if (newToken == null) {
            gotoLoginRegisterPage()
        } else {
            newToken?.let {
                if (it.isExpireToken()) {
                    showToast("用户在其它手机已登录或长时间未登录，请重新登录。")
                    gotoLoginRegisterPage()
                } else if (it.isEmptyToken()) {
                    gotoLoginRegisterPage()
                } else {
                    ToastUtils.showShort("自动登录")
                    gotoMainActivity()
                }
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the pending gotoNextStep so it cannot start activities after the view is gone;
        // this relies on initView having assigned both lateinit fields.
        handler.removeCallbacks(runnable)
    }

    fun gotoLoginRegisterPage() {
        startActivity(Intent(activity, LoginRegisterActiviy::class.java))
        activity?.finish()
    }

    fun gotoMainActivity() {
        val mainIntent = Intent(activity, MainActivity::class.java)

        // Arguments exist only when the fragment came from createFragment; otherwise no page extra
        // is added.
        val bundle: Bundle? = arguments
        if (bundle != null) {
            val pageNum = bundle.getInt("page_number")
            Logger.d("SplashFragment pageNum:$pageNum")
            mainIntent.putExtra("page_number", pageNum)
        }
        startActivity(mainIntent)
        activity?.finish()
    }

    fun dealFirstUse() {
        val ctxt = context
        ctxt?.let {
            val builder: AlertDialog.Builder = AlertDialog.Builder(it)
            val dialog: AlertDialog = builder.create()
            dialog.show()
            val view = LayoutInflater.from(it).inflate(R.layout.dialog_agree_policy, null)
            dialog.window?.setBackgroundDrawable(
                ContextCompat.getDrawable(
                    ASleepApplication.aSleepApplication,
                    R.drawable.bg_private_dlg_shape
                )
            )
            // The custom layout becomes the dialog's whole content, and touches outside are
            // ignored, so the user has to pick yes or no.
            dialog.setContentView(view)
            dialog.setCanceledOnTouchOutside(false)

            val tvAgree2: TextView = view.findViewById(R.id.tv_agree_2)
            val ss = SpannableStringBuilder()
            ss.append("您可以通过阅读完整版《思音睡眠健康软件许可及服务协议》和《隐私政策》了解详尽的条款和内容")
            // Offsets are character indices into the text above: 11 to 26 covers the agreement
            // title inside the first pair of book-title marks and 29 to 33 the privacy policy
            // title, so changing the text means recounting them.
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#6A78FB")),
                11, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ss.setSpan(
                ForegroundColorSpan(Color.parseColor("#6A78FB")),
                29, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val userAgreeClick = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val agreeIntent = Intent(it, UserAgreeActivity::class.java)
                    startActivity(agreeIntent)
                }
            }

            val policyClick = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val policyIntent = Intent(it, PrivacyPolicyActivity::class.java)
                    startActivity(policyIntent)
                }
            }
            ss.setSpan(userAgreeClick, 11, 26, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ss.setSpan(policyClick, 29, 33, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            tvAgree2.movementMethod = LinkMovementMethod.getInstance()
            tvAgree2.text = ss

            view.findViewById<View>(R.id.no).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    activity?.finish()
                }
            })

            view.findViewById<View>(R.id.yes).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    dialog.dismiss()
                    // finish only schedules the end of the activity, so the flag write and the
                    // guide launch below still run.
                    activity?.finish()
                    SPUtils.getInstance().put(KEY_FIRST_USER, true)
                    startActivity(Intent(activity, WelcomeGuideActivity::class.java))
                }
            })
        }
    }

}
