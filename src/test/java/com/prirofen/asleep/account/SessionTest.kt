package com.prirofen.asleep.account

import android.content.Intent
import com.prirofen.asleep.AppHost
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.prirofen.asleep.view.mine.agree.UserAgreeActivity
import com.prirofen.asleep.view.mine.policy.PrivacyPolicyActivity
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.repository.JPushRepository
import com.prirofen.comm.repository.TokenRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.blankj.utilcode.util.Utils
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Forced re-login, logging out, and the agreement pages opened from the drawer: a signed-in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /** A started MainActivity. Utils (ActivityUtils) is bound to this test's Application, as in a fresh process. */
    private fun main(): MainActivity {
        // Utils must be initialised before the activity is built, so that its helpers use this
        // test's Application.
        Utils.init(RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    @Test
    fun answerWithCode2000ClosesTheScreensAndOpensLogin() {
        val phone = TestAccount.signIn()
        // The same phone logs in on another device: the stand-in revokes this app's token.
        assertTrue(Ui.http("ETECSA-SERVER-AUTH/oauth/token", "username=$phone&password=${TestAccount.PASSWORD}&grant_type=password&scope=all").contains("access_token"))
        val main = main()
        // The revoked token makes an early request fail, which closes MainActivity.
        Ui.waitFor("screens closed") { main.isFinishing }
        val intent = Ui.startedIntent()
        assertEquals(LoginRegisterActiviy::class.java.name, intent.component!!.className)
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertTrue(Ui.toasts().contains("用户在其它手机已登录或长时间未登录，请重新登录。"))
    }

    @Test
    fun logOutFromTheDrawer() {
        val phone = TestAccount.signIn()
        runBlocking { JPushRepository.uploadJpushInfo("22:30", "reg-$phone") }
        val main = main()
        // Waits until the user row is stored, so logout has a row to clear; database reads run on
        // Dispatchers.IO.
        Ui.waitFor("user stored") { runBlocking(Dispatchers.IO) { DataBaseSingleton.getDataBase().userDao().getAll() }.isNotEmpty() }
        Ui.click(main, R.id.btn_login_out)
        // The confirm dialog is the most recently created dialog.
        val dialog = ShadowDialog.getLatestDialog() as DeleteConfirmDialog
        assertTrue(AppHost.texts(dialog.window!!.decorView).contains("确定退出吗?"))
        dialog.findViewById<android.view.View>(R.id.yes).performClick()
        Ui.waitFor("push registration deleted") { Ui.log().contains("push deleted for $phone: {time=22:30, alias=reg-$phone}") }
        Ui.waitFor("token and user cleared, screen closed") {
            // The token table and user table must both be empty, and the screen closing, in the
            // same check.
            main.isFinishing && runBlocking(Dispatchers.IO) { DataBaseSingleton.getDataBase().run { tokenDao().getAll().isEmpty() && userDao().getAll().isEmpty() } }
        }
        // The in-memory token is cleared too.
        assertEquals("", TokenRepository.token)
        assertTrue(Ui.started().contains(LoginRegisterActiviy::class.java.name))
    }

    @Test
    fun drawerOpensTheAgreementAndPolicyPages() {
        TestAccount.signIn()
        val main = main()
        // Drains activities started before the taps, so only the two pages are counted.
        Ui.started()
        Ui.click(main, R.id.rl_user_agree)
        Ui.click(main, R.id.rl_privacy_policy)
        assertEquals(listOf(UserAgreeActivity::class.java.name, PrivacyPolicyActivity::class.java.name), Ui.started())
    }
}
