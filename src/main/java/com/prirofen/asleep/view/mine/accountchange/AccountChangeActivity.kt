/*
 * Lets a signed-in user switch to a new phone number. The code button checks the entered number
 * and asks AccountChangeViewModel for an SMS code, and the save button submits the number with
 * that code. Results come back through the view model's LiveData into getSmscodeSuccess and
 * changeTelphoneSuccess. A successful change logs the user out and returns to the login screen.
 */
package com.prirofen.asleep.view.mine.accountchange

import android.content.Intent
import android.os.Handler
import android.view.Gravity
import androidx.activity.viewModels
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.comm.repository.JPushRepository
import com.prirofen.comm.repository.TokenRepository
import kotlinx.android.synthetic.main.act_account_change.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 账号修改
 */
class AccountChangeActivity : BaseActivity() {

    override fun getLayoutRes() = R.layout.act_account_change

    private val accountChangeViewModel: AccountChangeViewModel by viewModels()

    override fun initViewControls() {
        setSupportActionBar(toolbar2)
        supportActionBar?.setDisplayUseLogoEnabled(false)
        title = ""
        toolbar2.setNavigationIcon(R.mipmap.ic_return)
        toolbar2.setNavigationOnClickListener { finish() }
        tv_header_title.text = "修改手机号"

        // Saving only needs both fields to be non-empty; the phone format is checked only when a
        // code is requested.
        img_save.setOnClickListener {
            if(isValideInput()){
                val newTelphone = etv_new_telphone.text.toString();
                val smsCode = etv_sms_code.text.toString();
                showProgressBar()
                accountChangeViewModel.changeAccount(newTelphone, smsCode)
            }
        }

        btn_auth_code.setOnClickListener {
            val newTelphone = etv_new_telphone.text.toString();
            if (newTelphone.isEmpty()) {
                ToastUtils.showShort(getString(R.string.input_phone_hint))
                return@setOnClickListener
            }

            // isMobileSimple expects a 1 followed by ten digits, so 13812345678 passes and 1381234
            // is rejected.
            if (!RegexUtils.isMobileSimple(newTelphone)) {
                ToastUtils.showShort(getString(R.string.input_right_phone_hint))
                return@setOnClickListener
            }
            showProgressBar()
            accountChangeViewModel.getSmsCode(newTelphone, "4")
        }

        observerData(accountChangeViewModel.accountChangeLiveData, ::changeTelphoneSuccess)
        observerData(accountChangeViewModel.smsCodeLiveData, ::getSmscodeSuccess)
        // Centers the shared default toast maker, so later ToastUtils toasts appear mid-screen,
        // not only on this page.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)
    }


    /**
     * 短信验证码发送成功后回调，隐藏进度，开始倒计时并聚焦验证码输入框
     */
    private fun getSmscodeSuccess(data: Any?) {
        hideProgressBar()
        btn_auth_code.start()
        // The field is made focusable before requestFocus, which has no effect on a view that
        // cannot take focus.
        etv_sms_code.isFocusable = true
        etv_sms_code.isFocusableInTouchMode = true
        etv_sms_code.requestFocus()
        ToastUtils.showShort(getString(R.string.post_sms_code_request))
    }

    /**
     * 手机号修改成功后回调，隐藏进度，清除登录信息并跳转到登录页
     */
    private fun changeTelphoneSuccess(data: Any?) {
        hideProgressBar()
        ToastUtils.showShort("手机号修改成功")
        // Handler() binds to the looper of the thread running this callback, so the posted
        // navigation runs there rather than on the coroutine's thread.
        val handler = Handler()
        // GlobalScope is not tied to this activity, so the logout steps below keep running after
        // finish().
        GlobalScope.launch {
            handler.post {
                startActivity(Intent(this@AccountChangeActivity, LoginRegisterActiviy::class.java))
                finish()
            }
            AudioHelper.stopAudio()
            //登出，清空数据
            TokenRepository.token = ""
            // JPush info is posted for deletion before the stored token is removed on the next
            // line.
            JPushRepository.postDeleteJpushInfo()
            TokenRepository.deleteToken()
        }
    }

    /**
     * 输入时的校验
     */
    private fun isValideInput(): Boolean {
        var newTelphone = etv_new_telphone.text.toString();
        // Only emptiness is checked, so input made of spaces passes.
        if(newTelphone.isEmpty()){
            ToastUtils.showShort("请输入新手机号")
            return false;
        }

        var smsCode = etv_sms_code.text.toString();
        if(smsCode.isEmpty()){
            ToastUtils.showShort("请输入验证码")
            return false;
        }
        return true;
    }
}
