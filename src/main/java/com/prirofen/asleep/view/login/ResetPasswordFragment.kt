/*
 * Screen for resetting a password with a phone number, an SMS code and a new password, driven by
 * ResetPasswordViewModel. Tapping the code button checks the phone number, shows a progress bar
 * and asks the view model for a code. When the view model publishes to smsCodeLiveData, the button
 * starts its countdown and the code field takes focus. The reset button validates all three fields
 * before calling the view model; a published result closes the screen. Text watchers move focus
 * forward as each field reaches its expected length.
 */
package com.prirofen.asleep.view.login

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ToggleButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.widgets.TimingButton

class ResetPasswordFragment : BaseFragment() {

    /**
     * viewModels() scopes this view model to the fragment, so both LiveData streams observed below
     * belong to this screen alone.
     */
    private val viewModel: ResetPasswordViewModel by viewModels()

    override fun isShowActionBar(): Boolean {
        return false
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_reset_password
    }

    /**
     * Each success handler hides the progress bar that was shown just before its matching request.
     */
    override fun initLiveData() {
        observerData(viewModel.resetPasswordLiveData, ::resetPasswordSuccess)
        observerData(viewModel.smsCodeLiveData, ::getSmsCodeSucess)
    }

    override fun initView() {
        super.initView()
        // An empty or malformed phone number stops here with a toast, so no code request is sent
        // and no progress bar appears.
        view!!.findViewById<TimingButton>(R.id.btn_auth_code).setOnClickListener {
            val phone = view!!.findViewById<EditText>(R.id.edt_telphone).text.toString()
            if (phone.isEmpty()) {
                showToast("请输入手机号")
                return@setOnClickListener
            } else {
                if (!RegexUtils.isMobileSimple(phone)) {
                    showToast(getString(R.string.input_right_phone_hint))
                    return@setOnClickListener
                }
            }
            showProgressBar()
            viewModel.getSmsCode(phone, "3")
        }

        view!!.findViewById<Button>(R.id.btn_reset_password).setOnClickListener {
            resetPassword()
        }

        // Switches the new-password field between plain and masked text and moves the cursor back
        // to the end of the text. The toggle is resized for each state: 32x18 dp when visible and
        // 32x13 dp when masked. dp2px converts these sizes to pixels for the device density.
        view!!.findViewById<ToggleButton>(R.id.tb_pwd_chose).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view!!.findViewById<EditText>(R.id.edt_new_password).transformationMethod =
                    HideReturnsTransformationMethod.getInstance()
                view!!.findViewById<EditText>(R.id.edt_new_password).setSelection(view!!.findViewById<EditText>(R.id.edt_new_password).text.length)
                val layoutParams = view!!.findViewById<ToggleButton>(R.id.tb_pwd_chose).layoutParams
                layoutParams.width = ConvertUtils.dp2px(32f)
                layoutParams.height = ConvertUtils.dp2px(18f)
                // Assigning the params back is what applies the changed size.
                view!!.findViewById<ToggleButton>(R.id.tb_pwd_chose).layoutParams = layoutParams
            } else {
                view!!.findViewById<EditText>(R.id.edt_new_password).transformationMethod =
                    PasswordTransformationMethod.getInstance()
                view!!.findViewById<EditText>(R.id.edt_new_password).setSelection(view!!.findViewById<EditText>(R.id.edt_new_password).text.length)
                val layoutParams = view!!.findViewById<ToggleButton>(R.id.tb_pwd_chose).layoutParams
                layoutParams.width = ConvertUtils.dp2px(32f)
                layoutParams.height = ConvertUtils.dp2px(13f)
                view!!.findViewById<ToggleButton>(R.id.tb_pwd_chose).layoutParams = layoutParams
            }
        }
        // Tapping the header leaves the screen without resetting anything.
        view!!.findViewById<ConstraintLayout>(R.id.cc_header).setOnClickListener {
            findNavController().popBackStack()
        }
        // Focus moves to the code field only when the text is exactly 11 characters long, for
        // example after the 11th digit is typed. Shorter or longer text leaves focus where it is.
        view!!.findViewById<EditText>(R.id.edt_telphone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length == 11) {
                    view!!.findViewById<EditText>(R.id.edt_sms_code).isFocusable = true
                    view!!.findViewById<EditText>(R.id.edt_sms_code).isFocusableInTouchMode = true
                    view!!.findViewById<EditText>(R.id.edt_sms_code).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        // This runs after the phone watcher is attached, so a stored 11-character number moves
        // focus to the code field at once.
        view!!.findViewById<EditText>(R.id.edt_telphone).setText(
            SPUtils.getInstance().getString("LAST_LOGIN_PHONE")
        )

        // After a 6-character code, focus moves to the new-password field.
        view!!.findViewById<EditText>(R.id.edt_sms_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (s.toString().length == 6) {
                    view!!.findViewById<EditText>(R.id.edt_new_password).isFocusable = true
                    view!!.findViewById<EditText>(R.id.edt_new_password).isFocusableInTouchMode = true
                    view!!.findViewById<EditText>(R.id.edt_new_password).requestFocus()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }


    /**
     * Checks the phone, then the code, then the password, and stops at the first failure, so only
     * one toast is shown. The code only has to be non-empty. A 5-character password such as
     * "abcde" fails the 6-character minimum.
     */
    private fun isCheckValidResetPassword(): Boolean {
        val phone = view!!.findViewById<EditText>(R.id.edt_telphone).text.toString()
        if (phone.isEmpty()) {
            showToast("请输入账号")
            return false
        } else {
            if (!RegexUtils.isMobileSimple(phone)) {
                showToast(getString(R.string.input_right_phone_hint))
                return false
            }
        }

        val smsCode = view!!.findViewById<EditText>(R.id.edt_sms_code).text.toString()

        if (smsCode.isEmpty()) {
            showToast("请输入验证码")
            return false
        }

        val newPassword = view!!.findViewById<EditText>(R.id.edt_new_password).text.toString()

        if (newPassword.isEmpty()) {
            showToast("请输入新密码")
            return false
        }
        if (newPassword.length < 6) {
            showToast("新密码长度至少6位")
            return false
        }
        return true
    }

    /**
     * The fields are read again after validation and passed in the order account, new password,
     * code.
     */
    private fun resetPassword() {
        if (isCheckValidResetPassword()) {
            val account = view!!.findViewById<EditText>(R.id.edt_telphone).text.toString()
            val newPassword = view!!.findViewById<EditText>(R.id.edt_new_password).text.toString()
            val smsCode = view!!.findViewById<EditText>(R.id.edt_sms_code).text.toString()
            showProgressBar()
            viewModel.resetPassword(account, newPassword, smsCode)
        }
    }

    /**
     * The payload is ignored. All three fields lose the keyboard before the screen is popped, and
     * the progress bar is hidden last.
     */
    private fun resetPasswordSuccess(data: Any) {
        hideInputKeyboard(view!!.findViewById<EditText>(R.id.edt_telphone))
        hideInputKeyboard(view!!.findViewById<EditText>(R.id.edt_sms_code))
        hideInputKeyboard(view!!.findViewById<EditText>(R.id.edt_new_password))
        showToast("重置密码成功")
        findNavController().popBackStack()
        hideProgressBar()
    }

    /**
     * The payload is ignored. start() begins the button's countdown, and the code field is made
     * focusable in case the watcher never ran.
     */
    private fun getSmsCodeSucess(data: String) {
        hideProgressBar()
        view!!.findViewById<TimingButton>(R.id.btn_auth_code).start()
        showToast(getString(R.string.post_sms_code_request))
        view!!.findViewById<EditText>(R.id.edt_sms_code).isFocusable = true
        view!!.findViewById<EditText>(R.id.edt_sms_code).isFocusableInTouchMode = true
        view!!.findViewById<EditText>(R.id.edt_sms_code).requestFocus()
    }

    /**
     * Stops the countdown and hides any progress bar still shown for a pending request when the
     * view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view!!.findViewById<TimingButton>(R.id.btn_auth_code).stop()
        hideProgressBar()
    }
}
