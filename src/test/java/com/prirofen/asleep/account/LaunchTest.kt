package com.prirofen.asleep.account

import android.database.sqlite.SQLiteDatabase
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SPUtils
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.AppHost
import com.prirofen.asleep.R
import com.prirofen.asleep.TestAccount
import com.prirofen.asleep.view.MainActivity
import com.prirofen.asleep.view.login.LoginRegisterActiviy
import com.prirofen.asleep.view.mine.agree.UserAgreeActivity
import com.prirofen.asleep.view.mine.policy.PrivacyPolicyActivity
import com.prirofen.asleep.view.splash.SplashFragment
import com.prirofen.asleep.view.splash.SplashViewModel
import com.prirofen.asleep.view.splash.WelcomeGuideActivity
import com.prirofen.comm.bean.Token
import com.prirofen.comm.db.DataBaseSingleton
import com.prirofen.comm.net.RetrofitClientInstance
import com.prirofen.comm.repository.TokenRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** Launch and auto-login, the first-run consent and guide, and the agreement pages opened from the consent dialog. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Records consent before launch so that no consent dialog appears and the splash goes straight
     * to its token check.
     */
    private fun launchAfterConsent(): SplashViewModel {
        SPUtils.getInstance().put(SplashFragment.KEY_FIRST_USER, true)
        val screen = AppHost.launch() as androidx.fragment.app.FragmentActivity
        // The SplashViewModel is looked up with the fragment in frag_container as its owner, and
        // the tests then watch its tokenLiveData.
        return ViewModelProvider(screen.supportFragmentManager.findFragmentById(R.id.frag_container)!!)[SplashViewModel::class.java]
    }

    /**
     * Advances the main looper clock by 3.5 s so that delayed main-thread work posted during
     * launch runs before started activities are checked.
     */
    private fun splashTimerRuns() = ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS)

    @Test
    fun storedTokenIsRefreshedAndOpensMain() {
        TestAccount.signIn()
        // copy() pins the values from before launch, so the comparisons below measure what the
        // launch changed.
        val old = runBlocking { TokenRepository.getFullToken() }.copy()
        val vm = launchAfterConsent()
        // Two separate waits: first the stored refresh token changes, then the ViewModel publishes
        // the same access token that TokenRepository now holds in memory.
        Ui.waitFor("refreshed token stored") { runBlocking { TokenRepository.getFullToken() }.refreshToken != old.refreshToken }
        Ui.waitFor("refresh published") { vm.tokenLiveData.value?.token == TokenRepository.token }
        splashTimerRuns()
        assertEquals(listOf(MainActivity::class.java.name), Ui.started())
        assertTrue(Ui.toasts().contains("自动登录"))
        val stored = runBlocking { TokenRepository.getFullToken() }
        assertNotEquals(old.token, stored.token)
        assertEquals(stored.token, TokenRepository.token)
    }

    @Test
    fun noStoredTokenOpensLogin() {
        runBlocking(Dispatchers.IO) { TokenRepository.deleteToken() }
        val vm = launchAfterConsent()
        // Any non-null value means the empty stored token has been read and published.
        Ui.waitFor("saved token read") { vm.tokenLiveData.value != null }
        splashTimerRuns()
        assertEquals(listOf(LoginRegisterActiviy::class.java.name), Ui.started())
    }

    @Test
    fun refusedRefreshDropsTheTokenAndOpensLogin() {
        runBlocking { TokenRepository.setCacheToken(Token("unknown-access", "unknown-refresh")) }
        val vm = launchAfterConsent()
        Ui.waitFor("refresh refused") { vm.tokenLiveData.value?.token == Token.TOKEN_EXPIRE }
        splashTimerRuns()
        assertEquals(listOf(LoginRegisterActiviy::class.java.name), Ui.started())
        assertTrue(Ui.toasts().contains("用户在其它手机已登录或长时间未登录，请重新登录。"))
        // The row is deleted off the main thread, so this waits for the stored token to read back
        // empty.
        Ui.waitFor("token row deleted") { runBlocking { TokenRepository.getFullToken() }.token.isEmpty() }
    }

    private lateinit var splash: android.app.Activity

    private fun consentDialog(): android.app.Dialog {
        // Removing the flag makes the launch treat this as a first run and show the consent
        // dialog.
        SPUtils.getInstance().remove(SplashFragment.KEY_FIRST_USER)
        splash = AppHost.launch()
        assertTrue(splash.application is ASleepApplication)
        return AppHost.shownDialog()!!
    }

    @Test
    fun agreeingShowsTheGuideWhichLeadsToLogin() {
        val dialog = consentDialog()
        assertTrue(AppHost.texts(dialog.window!!.decorView).any { it.contains("《隐私政策》") })
        dialog.findViewById<View>(R.id.yes).performClick()
        assertTrue(SPUtils.getInstance().getBoolean(SplashFragment.KEY_FIRST_USER))
        val intent = Ui.startedIntent()
        assertEquals(WelcomeGuideActivity::class.java.name, intent.component!!.className)
        val guide = Robolectric.buildActivity(WelcomeGuideActivity::class.java, intent).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.vp_guide)
        // The guide has three pages; the test jumps to the last one (index 2) before tapping
        // btn_start.
        assertEquals(3, pager.adapter!!.count)
        pager.currentItem = 2
        ShadowLooper.idleMainLooper()
        Ui.click(guide, R.id.btn_start)
        assertEquals(listOf(LoginRegisterActiviy::class.java.name), Ui.started())
        assertTrue(guide.isFinishing)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val dialog = consentDialog()
        dialog.findViewById<View>(R.id.no).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(dialog.isShowing)
        // getBoolean returns false for a missing key, so refusing leaves consent unrecorded.
        assertFalse(SPUtils.getInstance().getBoolean(SplashFragment.KEY_FIRST_USER))
        assertEquals(emptyList<String>(), Ui.started())
    }

    @Test
    fun consentLinksOpenTheAgreementAndPolicyPages() {
        val text = consentDialog().findViewById<TextView>(R.id.tv_agree_2)
        // zip pairs the first clickable span with the user agreement and the second with the
        // privacy policy, and stops at the shorter list.
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        val pages = listOf(UserAgreeActivity::class.java to "user-agreement", PrivacyPolicyActivity::class.java to "privacy-policy")
        for ((link, page) in links.zip(pages)) {
            link.onClick(text)
            val intent = Ui.startedIntent()
            assertEquals(page.first.name, intent.component!!.className)
            val screen = Robolectric.buildActivity(page.first, intent).setup().get()
            val url = shadowOf(screen.findViewById<WebView>(R.id.webView_comm)).lastLoadedUrl
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, screen.findViewById<WebView>(R.id.webView_comm).settings.mixedContentMode)
            assertEquals("${RetrofitClientInstance.baseUrl}companyIntrod/${page.second}.html", url)
            assertTrue(Ui.http(url.removePrefix(RetrofitClientInstance.baseUrl)).contains(if (page.second == "user-agreement") "用户协议" else "隐私政策"))
        }
    }

    @Test
    fun theDatabaseIsPrivateAndAFirstVersionFileStillOpens() {
        val path = DataBaseSingleton.getDataBase().openHelper.writableDatabase.path!!
        // The path is passed as the failure message, so a wrong location is shown when the check
        // fails.
        assertTrue(path, path.startsWith(RuntimeEnvironment.getApplication().filesDir.path))
        DataBaseSingleton.getDataBase().close()
        // The WAL and SHM side files go too, so no leftover journal belongs to the replacement
        // file.
        listOf("", "-wal", "-shm").forEach { File(path + it).delete() }
        // Writes a version 1 file holding only a one-column token table, then re-initialises the
        // database over it.
        SQLiteDatabase.openOrCreateDatabase(path, null).apply { execSQL("CREATE TABLE token (token TEXT)"); version = 1; close() }
        DataBaseSingleton.initDataBase()
        // Opening that file and reading tokens must succeed with zero rows, not fail.
        assertEquals(0, runBlocking(Dispatchers.IO) { DataBaseSingleton.getDataBase().tokenDao().getAll() }.size)
    }
}
