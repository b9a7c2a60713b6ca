/*
 * Runs the phone-number registration screen: it collects a phone number, an SMS code and a
 * password, and sends them through RegisterViewModel. The two LiveData results are subscribed in
 * initLiveData. Each handler hides the progress bar that was shown just before its request. Text
 * watchers move focus forward as each field reaches its expected length. A successful registration
 * pops back to the previous destination.
 */
package com.prirofen.asleep.view.login

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseFragment
import kotlinx.android.synthetic.main.fra_register_layout.*

class RegisterFragment : BaseFragment() {

    // Scoped to this fragment by viewModels(), so it is shared by the observers and the click
    // handlers below.
    private val registerViewModel: RegisterViewModel by viewModels()

    override fun initLiveData() {
        // Only these two success callbacks call hideProgressBar in this class, so each
        // showProgressBar before a request relies on one of them.
        observerData(registerViewModel.registerLiveData, ::registerSuccess)
        observerData(registerViewModel.smsCodeLiveData, ::getSmsCodeSucess)
    }

    override fun initView() {
        super.initView()

        //获取验证码
        btn_auth_code.setOnClickListener {
            // The empty check comes before the format check, so a blank field gets the "input
            // phone" hint rather than the "right phone" hint.
            val account = edt_telphone.text.toString()
            if (account.isEmpty()) {
                showToast(getString(R.string.input_phone_hint))
                return@setOnClickListener
            } else if (RegexUtils.isMobileSimple(account)) {
                showProgressBar()
                registerViewModel.getSmsCode(account, "1")
            } else {
                showToast(getString(R.string.input_right_phone_hint))
                return@setOnClickListener
            }
        }

        //密码是否可见
        tb_pwd_chose.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Switches between plain and masked text. setSelection keeps the caret at the end
                // of the input after the switch.
                edt_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                edt_password.setSelection(edt_password.text.length)
                // The checked toggle is 32x18 dp and the unchecked one is 32x13 dp. Assigning
                // layoutParams back to the view makes the new size take effect.
                tb_pwd_chose.layoutParams.apply {
                    width = ConvertUtils.dp2px(32f)
                    height = ConvertUtils.dp2px(18f)
                    tb_pwd_chose.layoutParams = this
                }
            } else {
                edt_password.transformationMethod = PasswordTransformationMethod.getInstance()
                edt_password.setSelection(edt_password.text.length)
                tb_pwd_chose.layoutParams.apply {
                    width = ConvertUtils.dp2px(32f)
                    height = ConvertUtils.dp2px(13f)
                    tb_pwd_chose.layoutParams = this
                }
            }
        }

        // The header and the "has account" text both just pop back to the previous screen.
        cc_header.setOnClickListener {
            findNavController().popBackStack()
        }

        tv_has_account.setOnClickListener {
            findNavController().popBackStack()
        }

        btn_register.setOnClickListener {
            if (checkValidRegister()) {
                register()
            }
        }

        edt_telphone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only an exact length of 11 moves focus on to the SMS field. For example, typing
                // the 11th digit triggers the move, but a 12th digit does not fire it again.
                if (s.toString().length == 11) {
                    edt_sms_code.apply {
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        edt_sms_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Only an exact length of 6 moves focus on to the password field.
                if (s.toString().length == 6) {
                    edt_password.apply {
                        isFocusable = true
                        isFocusableInTouchMode = true
                        requestFocus()
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    // Checks run in a fixed order: phone empty, phone format, SMS code empty, password empty,
    // password shorter than 6. The first failure shows its toast and returns false. For example, a
    // valid phone and code with the password "abc12" fails only the last check. The SMS code's
    // length is not checked here.
    private fun checkValidRegister(): Boolean {
        val account = edt_telphone.text.toString()
        if (account.isEmpty()) {
            showToast(getString(R.string.input_phone_hint))
            return false
        } else if (!RegexUtils.isMobileSimple(account)) {
            showToast(getString(R.string.input_right_phone_hint))
            return false
        }

        val smsCode = edt_sms_code.text.toString()
        if (smsCode.isEmpty()) {
            showToast(getString(R.string.input_sms_code_hint))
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

    // Reads the fields again at submit time, after checkValidRegister has passed.
    private fun register() {
        val account = edt_telphone.text.toString()
        val password = edt_password.text.toString()
        val smsCode = edt_sms_code.text.toString()
        showProgressBar()
        registerViewModel.register(account, password, smsCode)
    }

    // The returned data is ignored. Success is shown as a toast and then the screen closes.
    private fun registerSuccess(data: Any?) {
        showToast(getString(R.string.regist_success))
        findNavController().popBackStack()
        hideProgressBar()
    }

    // Focus goes to the SMS field even if the user had moved elsewhere. start() on the button is
    // paired with stop() in onDestroyView.
    private fun getSmsCodeSucess(data: String?) {
        showToast(getString(R.string.post_sms_code_request))
        btn_auth_code.start()
        hideProgressBar()
        edt_sms_code.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    // Hides the progress bar and stops the code button, so neither outlives this view if a request
    // is still pending.
    override fun onDestroyView() {
        super.onDestroyView()
        hideProgressBar()
        btn_auth_code.stop()
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_register_layout
    }

    // Returning false keeps the action bar hidden on this screen.
    override fun isShowActionBar(): Boolean {
        return false
    }
}
