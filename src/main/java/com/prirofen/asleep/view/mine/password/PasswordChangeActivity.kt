/*
 * Lets the user change their password by entering the old password and the new one twice. Tapping
 * save checks the three fields locally, shows a progress bar and hands the old and new values to
 * `PasswordChangeViewModel`. The view model's LiveData is observed through `observerData`, which
 * routes results to `success`. That method hides the progress bar, shows a toast and closes the
 * screen.
 */
package com.prirofen.asleep.view.mine.password

import android.view.Gravity
import android.widget.EditText
import android.widget.ImageView

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar

import com.blankj.utilcode.util.ToastUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity

class PasswordChangeActivity : BaseActivity() {

    private val passwordChangeViewModel: PasswordChangeViewModel by viewModels()

    override fun getLayoutRes(): Int {
        return R.layout.act_password_change
    }

    override fun initViewControls() {
        val toolbar2 = findViewById<Toolbar>(R.id.toolbar2)
        setSupportActionBar(toolbar2)
        if (supportActionBar != null) supportActionBar!!.setDisplayUseLogoEnabled(false)
        title = ""
        toolbar2.setNavigationIcon(R.mipmap.ic_return)
        toolbar2.setNavigationOnClickListener { finish() }

        // The fields are read again after `isValideInput` passes, so the values sent are the ones
        // just checked.
        findViewById<ImageView>(R.id.img_save).setOnClickListener {
            if (isValideInput()) {
                val oldPassword = findViewById<EditText>(R.id.etv_old_password).text.toString()
                val newPassword = findViewById<EditText>(R.id.etv_new_password).text.toString()
                showProgressBar()
                passwordChangeViewModel.changePassword(oldPassword, newPassword)
            }
        }
        // This changes the shared default toast maker, so later `ToastUtils` toasts are centered
        // as well, not just the ones on this screen.
        ToastUtils.getDefaultMaker().setGravity(Gravity.CENTER, 0, 0)

        observerData(passwordChangeViewModel.passwordChangeLiveData, ::success)
    }

    /**
     * The data argument is ignored, so the user sees the same message whatever payload arrives.
     */
    private fun success(data: Any?) {
        hideProgressBar()
        ToastUtils.showShort("密码修改成功")
        finish()
    }

    /**
     * Checks run in order and stop at the first failure, showing exactly one toast. For example,
     * old "a", new "b" and an empty confirm field gives only the confirm-password prompt. The
     * comparison is exact, with no trimming, so "b " and "b" count as different.
     */
    private fun isValideInput(): Boolean {
        var oldPassword = findViewById<EditText>(R.id.etv_old_password).text.toString()
        if (oldPassword.isEmpty()) {
            ToastUtils.showShort("请输入旧密码")
            return false
        }

        var newPassword = findViewById<EditText>(R.id.etv_new_password).text.toString()
        if (newPassword.isEmpty()) {
            ToastUtils.showShort("请输入新密码")
            return false
        }

        var confirmPassword = findViewById<EditText>(R.id.etv_confirm_password).text.toString()
        if (confirmPassword.isEmpty()) {
            ToastUtils.showShort("请输入确认密码")
            return false
        }

        if (confirmPassword != newPassword) {
            ToastUtils.showShort("新密码和确认密码不一致")
            return false
        }

        return true
    }
}
