package com.prirofen.asleep.account

import android.app.Activity
import android.widget.Button
import androidx.navigation.Navigation
import com.blankj.utilcode.util.SPUtils
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.login.LoginFragment
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.prirofen.comm.bean.dto.LoginDto
import com.prirofen.comm.repository.TokenRepository
import com.prirofen.comm.repository.UserRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Logging in by password or SMS code, registering and resetting a forgotten password through the login navigation graph, and the checks and refusals they rest on. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private lateinit var login: Activity

    @Before
    fun openLogin() {
        // Each test gets a freshly created and resumed login activity, which starts on the login
        // destination.
        login = Robolectric.buildActivity(LoginRegisterActiviy::class.java).setup().get()
    }

    /**
     * Reads the id of the nav graph destination now shown in nav_host_fragment_login.
     */
    private fun destination() = Navigation.findNavController(login, R.id.nav_host_fragment_login).currentDestination!!.id

    /**
     * Checks the credentials straight through the repository, bypassing the UI.
     */
    private fun loginOk(phone: String, password: String) = runBlocking { UserRepository.login(LoginDto(phone, password)).isOk() }

    private fun opensMain() {
        Ui.waitFor("login screen closed") { login.isFinishing }
        assertEquals(listOf(MainActivity::class.java.name), Ui.started())
        // The in-memory token must match the stored one and be non-empty, so the login stored the
        // token it used.
        assertEquals(TokenRepository.token, runBlocking { TokenRepository.getFullToken() }.token)
        assertTrue(TokenRepository.token.isNotEmpty())
    }

    /** Taps btn_auth_code and waits for the countdown it starts once the stand-in has sent the code. */
    private fun requestCode(phone: String): String {
        Ui.type(login, R.id.edt_telphone, phone)
        Ui.click(login, R.id.btn_auth_code)
        val button = login.findViewById<Button>(R.id.btn_auth_code)
        // Matches texts such as "59s后重新获取", shown while the button is disabled.
        Ui.waitFor("countdown") { !button.isEnabled && button.text.matches(Regex("\\d+s后重新获取")) }
        assertTrue(Ui.toasts().contains("验证码已发送，请注意查收"))
        return TestAccount.smsCode(phone)
    }

    @Test
    fun logInWithPhoneAndPassword() {
        val phone = TestAccount.register()
        Ui.type(login, R.id.edt_telphone, phone)
        Ui.type(login, R.id.edt_password, TestAccount.PASSWORD)
        Ui.click(login, R.id.btn_login)
        opensMain()
        // A successful password login remembers the phone under LAST_LOGIN_PHONE.
        assertEquals(phone, SPUtils.getInstance().getString(LoginFragment.LAST_LOGIN_PHONE))
    }

    @Test
    fun logInWithSmsCode() {
        val phone = TestAccount.register()
        // Switches the login screen to SMS-code mode, which shows edt_sms_code and btn_auth_code.
        Ui.click(login, R.id.tv_smscode_login)
        Ui.type(login, R.id.edt_sms_code, requestCode(phone))
        Ui.click(login, R.id.btn_login)
        opensMain()
    }

    @Test
    fun registerWithSmsCode() {
        val phone = TestAccount.newPhone()
        Ui.click(login, R.id.tv_user_regist)
        assertEquals(R.id.nav_register_fragment, destination())
        Ui.type(login, R.id.edt_sms_code, requestCode(phone))
        Ui.type(login, R.id.edt_password, "chosen77")
        Ui.click(login, R.id.btn_register)
        // Registration only shows this toast and returns to the login destination; the new
        // password is then checked by a direct login.
        Ui.waitForToast("注册成功，请登录")
        assertEquals(R.id.nav_login_fragment, destination())
        assertTrue(loginOk(phone, "chosen77"))
    }

    @Test
    fun resetForgottenPassword() {
        val phone = TestAccount.register()
        // A phone stored under LAST_LOGIN_PHONE is expected to fill edt_telphone on the reset
        // screen.
        SPUtils.getInstance().put(LoginFragment.LAST_LOGIN_PHONE, phone)
        Ui.click(login, R.id.tv_forget_password)
        assertEquals(R.id.nav_reset_password_fragment, destination())
        assertEquals(phone, login.findViewById<android.widget.EditText>(R.id.edt_telphone).text.toString())
        Ui.type(login, R.id.edt_sms_code, requestCode(phone))
        Ui.type(login, R.id.edt_new_password, "renewed88")
        Ui.click(login, R.id.btn_reset_password)
        Ui.waitForToast("重置密码成功")
        assertEquals(R.id.nav_login_fragment, destination())
        assertTrue(loginOk(phone, "renewed88"))
        // After the reset, the original password is refused.
        assertFalse(loginOk(phone, TestAccount.PASSWORD))
    }

    /** Taps [button] with [phone] typed and checks the toast; nothing reaches the stand-in. */
    private fun refused(phone: String, button: Int, toast: String) {
        Ui.type(login, R.id.edt_telphone, phone)
        Ui.click(login, button)
        assertEquals(toast, Ui.toasts().last())
    }

    @Test
    fun phoneAndPasswordChecksSendNoRequest() {
        val sent = Ui.requests().size
        // Five characters: one fewer than the six-character minimum.
        Ui.type(login, R.id.edt_password, "12345")
        refused("", R.id.btn_login, "请输入手机号")
        // Seven digits is too short to be a phone number.
        refused("1380013", R.id.btn_login, "请输入正确的手机号")
        refused("13800138000", R.id.btn_login, "密码不能少于6位")
        Ui.click(login, R.id.tv_smscode_login)
        refused("", R.id.btn_auth_code, "请输入手机号")
        // Eleven digits but starting with 2, so the format check fails.
        refused("23800138000", R.id.btn_auth_code, "请输入正确的手机号")
        Ui.click(login, R.id.tv_user_regist)
        refused("", R.id.btn_auth_code, "请输入手机号")
        // Ten digits: one short of a full number.
        refused("1380013800", R.id.btn_auth_code, "请输入正确的手机号")
        refused("1380013800", R.id.btn_register, "请输入正确的手机号")
        Ui.click(login, R.id.cc_header)
        Ui.click(login, R.id.tv_forget_password)
        refused("", R.id.btn_auth_code, "请输入手机号")
        // The reset button asks for the account rather than the phone when the field is empty.
        refused("", R.id.btn_reset_password, "请输入账号")
        refused("23800138000", R.id.btn_reset_password, "请输入正确的手机号")
        assertEquals(sent, Ui.requests().size)
    }

    @Test
    fun wrongOrExpiredSmsCodeIsRefusedAndShown() {
        val phone = TestAccount.register()
        Ui.click(login, R.id.tv_smscode_login)
        val first = requestCode(phone)
        // Reverses the code to make a wrong one; a palindrome such as 1221 would stay the same, so
        // "x1221" is used instead.
        Ui.type(login, R.id.edt_sms_code, first.reversed().takeIf { it != first } ?: "x$first")
        Ui.click(login, R.id.btn_login)
        Ui.waitFor("refusal shown") { Ui.toasts().count { it == "验证码错误或已失效" } == 1 }
        // Sixty seconds of looper time lets the countdown end, so the code button is enabled
        // again.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertTrue(login.findViewById<Button>(R.id.btn_auth_code).isEnabled)
        // Requesting a second code makes the first one stale, so retyping it must be refused as
        // well.
        requestCode(phone)
        Ui.type(login, R.id.edt_sms_code, first)
        Ui.click(login, R.id.btn_login)
        Ui.waitFor("expired code refused") { Ui.toasts().count { it == "验证码错误或已失效" } == 2 }
        // The screen stays open after both refusals.
        assertFalse(login.isFinishing)
    }
}
