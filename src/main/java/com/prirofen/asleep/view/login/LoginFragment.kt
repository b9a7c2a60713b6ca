/*
 * Runs a phone-number login screen with two modes, password or SMS code, chosen by the loginType
 * field. initView wires the listeners and prefills the last phone number saved in SPUtils.
 * loginClick switches which input panel shows, and login() sends the matching fields to the
 * validator and then to loginViewModel. Each request shows the progress bar before calling the
 * view model. Results come back through the LiveData observed in initLiveData, whose handlers hide
 * the bar again. A successful login saves the phone, leaves this activity and opens MainActivity.
 */
package com.prirofen.asleep.view.login

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.comm.bean.Token
import kotlinx.android.synthetic.main.fra_login_layout.*

class LoginFragment: BaseFragment() {

    companion object {
        /**
         * Preference key for the phone number of the last successful login; it is written in
         * loginSuccess and read back in initView.
         */
        const val LAST_LOGIN_PHONE = "LAST_LOGIN_PHONE"
    }

    private val loginViewModel: LoginViewModel by viewModels()

    // Current mode; it decides which field gets focus after 11 digits, which panel loginClick
    // shows, which validator login() runs, and it is passed to the view model with the
    // credentials.
    private var loginType = LoginType.PasswordLogin

    override fun initLiveData() {
        // Each value is routed to a handler that ends the progress shown by the request that
        // produced it.
        observerData(loginViewModel.loginLiveData, ::loginSuccess)
        observerData(loginViewModel.smsCodeLiveData, ::getSmsCodeSucess)
    }

    override fun inflaterRootView() = R.layout.fra_login_layout

    override fun isShowActionBar(): Boolean {
        return false
    }

    override fun initView() {
        // The field lives on the fragment instance, so it is reset whenever the view is rebuilt;
        // loginClick is not called here, so the visible panel is whatever the layout declares.
        loginType = LoginType.PasswordLogin
        edt_telphone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // 手机号输满11位后跳到下一个输入框
                if (s.toString().length == 11) {
                    // Focus goes to the field of the current mode; focusability is turned on first
                    // so requestFocus can take effect.
                    if (loginType == LoginType.PasswordLogin) {
                        edt_password.isFocusable = true
                        edt_password.isFocusableInTouchMode = true
                        edt_password.requestFocus()
                    } else {
                        edt_sms_code.isFocusable = true
                        edt_sms_code.isFocusableInTouchMode = true
                        edt_sms_code.requestFocus()
                    }
                }
            }
        })
        btn_login.setOnClickListener {
            login()
        }
        tv_user_regist.setOnClickListener {
            findNavController().navigate(
                LoginFragmentDirections.actionLoginFragmentToRegisterFragment()
            )
        }
        tv_forget_password.setOnClickListener {
            findNavController().navigate(
                R.id.nav_reset_password_fragment
            )
        }
        // Switching mode changes only the flag and the layout; text already typed into the hidden
        // field stays there.
        tv_password_login.setOnClickListener {
            loginType = LoginType.PasswordLogin
            loginClick()
        }
        tv_smscode_login.setOnClickListener {
            loginType = LoginType.SmsCodeLogin
            loginClick()
        }
        // Applies the same two phone checks as the login validators; the progress bar shown here
        // is hidden in getSmsCodeSucess.
        btn_auth_code.setOnClickListener {
            val phone = edt_telphone.text.toString()
            if (phone.isEmpty()) {
                showToast(getString(R.string.input_phone_hint))
                return@setOnClickListener
            }
            if (!RegexUtils.isMobileSimple(phone)) {
                showToast(getString(R.string.input_right_phone_hint))
                return@setOnClickListener
            }
            showProgressBar()
            loginViewModel.getSmsCode(phone, "2")
        }

        tb_pwd_chose.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 如果选中，显示密码
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // Keeps the cursor at the end of the text after the transformation method is
                // swapped.
                edt_password.setSelection(edt_password.text.length)
                // The toggle is resized with its state: 32 by 18 dp while the password is shown,
                // 32 by 13 dp while hidden, converted to pixels for the screen density.
                val layoutParams = tb_pwd_chose.layoutParams
                layoutParams.width = ConvertUtils.dp2px(32f)
                layoutParams.height = ConvertUtils.dp2px(18f)
                tb_pwd_chose.layoutParams = layoutParams
            } else {
                // 否则隐藏密码
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
                edt_password.setSelection(edt_password.text.length)
                val layoutParams = tb_pwd_chose.layoutParams
                layoutParams.width = ConvertUtils.dp2px(32f)
                layoutParams.height = ConvertUtils.dp2px(13f)
                tb_pwd_chose.layoutParams = layoutParams
            }
        }
        // The text watcher is already attached, so a saved 11-character number moves focus
        // straight to the password field.
        edt_telphone.setText(SPUtils.getInstance().getString(LAST_LOGIN_PHONE))
    }

    // Makes the active mode's title 24sp and the other 18sp and shows its panel; in SMS mode,
    // forget-password is INVISIBLE rather than GONE, so it still takes its space.
    private fun loginClick() {
        if (loginType == LoginType.PasswordLogin) {
            tv_smscode_login.textSize = 18f
            tv_smscode_login.setTextColor(resources.getColor(R.color.white))
            tv_password_login.textSize = 24f
            tv_password_login.setTextColor(resources.getColor(R.color.white))
            tv_forget_password.visibility = View.VISIBLE
            cc_password.visibility = View.VISIBLE
            cc_sms_code.visibility = View.GONE

            if (edt_telphone.editableText.toString().length == 11) {
                edt_password.isFocusable = true
                edt_password.isFocusableInTouchMode = true
                edt_password.requestFocus()
            }

        } else {
            tv_smscode_login.textSize = 24f
            tv_smscode_login.setTextColor(resources.getColor(R.color.white))
            tv_password_login.textSize = 18f
            tv_password_login.setTextColor(resources.getColor(R.color.white))
            cc_password.visibility = View.GONE
            tv_forget_password.visibility = View.INVISIBLE
            cc_sms_code.visibility = View.VISIBLE

            if (edt_telphone.editableText.toString().length == 11) {
                edt_sms_code.isFocusable = true
                edt_sms_code.isFocusableInTouchMode = true
                edt_sms_code.requestFocus()
            }
        }
    }

    // Both branches send the phone and a secret to the same view model call, which tells them
    // apart by loginType.
    private fun login() {
        if (loginType == LoginType.PasswordLogin) {
            loginByPhonePassword()
        } else {
            loginByPhoneSmsCode()
        }
    }

    private fun loginByPhonePassword() {
        if(isCheckValidPhonePassword()) {
            val telphone = edt_telphone.text.toString()
            val password = edt_password.text.toString()
            showProgressBar()
            loginViewModel.login(telphone, password, loginType)
        }
    }

    // Checks run in order and the first failure shows its toast and returns false; a valid phone
    // with password "abc12" (5 characters) fails with pass_less_6.
    private fun isCheckValidPhonePassword(): Boolean {
        val phone = edt_telphone.text.toString()
        if (phone.isEmpty()) {
            showToast(getString(R.string.input_phone_hint))
            return false
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            showToast(getString(R.string.input_right_phone_hint))
            return false
        }
        val password = edt_password.text.toString()
        if (password.isEmpty()) {
            showToast(getString(R.string.input_password_hint))
            return false
        }
        if (password.length < 6) {
            showToast(getString(R.string.pass_less_6))
            return false
        }
        return true
    }

    private fun loginByPhoneSmsCode() {
        if(isCheckValidPhoneSmsCode()) {
            val telphone = edt_telphone.text.toString()
            val smsCode = edt_sms_code.text.toString()
            showProgressBar()
            loginViewModel.login(telphone, smsCode, loginType)
        }
    }

    // Unlike the password path, the code is only checked for being non-empty, with no minimum
    // length.
    private fun isCheckValidPhoneSmsCode(): Boolean {
        val phone = edt_telphone.text.toString()
        if (phone.isEmpty()) {
            showToast(getString(R.string.input_phone_hint))
            return false
        }
        if (!RegexUtils.isMobileSimple(phone)) {
            showToast(getString(R.string.input_right_phone_hint))
            return false
        }
        val smsCode = edt_sms_code.text.toString()
        if (smsCode.isEmpty()) {
            showToast(getString(R.string.input_sms_code_hint))
            return false
        }
        return true
    }

    // The token is not used here; the phone is saved only on success, so failed attempts never
    // change the prefilled number.
    private fun loginSuccess(token: Token) {
        hideProgressBar()
        // Safe call because the synthetic view reference can be null once the view is gone.
        edt_password?.let { hideInputKeyboard(it) }
        // 保存最后登录的手机号
        SPUtils.getInstance().put(LAST_LOGIN_PHONE, edt_telphone.editableText.toString())
        // Pops this screen, finishes the hosting activity, then starts MainActivity from the
        // activity reference read just before.
        findNavController().popBackStack()
        activity?.finish()
        startActivity(Intent(activity, MainActivity::class.java))
    }

    // The string argument is ignored; the handler ends the progress, calls start() on the code
    // button and moves focus to the SMS code field.
    private fun getSmsCodeSucess(string: String) {
        hideProgressBar()
        btn_auth_code.start()
        edt_sms_code.isFocusable = true
        edt_sms_code.isFocusableInTouchMode = true
        edt_sms_code.requestFocus()
        showToast(getString(R.string.post_sms_code_request))
    }
}
