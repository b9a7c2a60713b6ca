package com.prirofen.asleep

import com.prirofen.asleep.view.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun firstStartShowsTheConsentDialog() {
        val activity = AppHost.launch()
        assertTrue(activity.application is ASleepApplication)
        assertEquals(SplashActivity::class.java, activity.javaClass)
        val dialog = AppHost.shownDialog()!!
        val texts = AppHost.texts(dialog.window!!.decorView)
        assertTrue(texts.toString(), texts.any { it.contains("《隐私政策》") })
        assertTrue(texts.toString(), dialog.findViewById<android.view.View>(R.id.yes).isShown)
        assertTrue(texts.toString(), dialog.findViewById<android.view.View>(R.id.no).isShown)
    }
}
