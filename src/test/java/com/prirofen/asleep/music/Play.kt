package com.prirofen.asleep.music

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.prirofen.asleep.AppHost
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.audio.core.NewMusicService
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Test plumbing for the audio jobs: a fresh player per test, the host's part in started services, waiting. */
object Play {
    val controller: AudioController get() = AudioController.getInstance()
    val player: MediaPlayer get() = ReflectionHelpers.getField(controller, "mPlayer")

    /** Drops what earlier tests left on the bus and in the singletons; every data source plays for 3 s. */
    fun fresh() {
        val bus = EventBus.getDefault()
        ReflectionHelpers.getField<Map<Any, *>>(bus, "typesBySubscriber").keys.toList()
            .filter { it !is Application }.forEach { bus.unregister(it) }
        ReflectionHelpers.getStaticField<AudioController?>(AudioController::class.java, "sInstance")?.let {
            it.pause()
            ReflectionHelpers.getField<android.os.Handler>(it, "mHandler").removeCallbacksAndMessages(null)
        }
        ReflectionHelpers.setStaticField(AudioController::class.java, "sInstance", null)
        AudioController.isNeedRequest = false
        AudioHelper.playStatus = 0
        DataHelper.instance.isSleep = false
        DataHelper.instance.headDev = null
        // Frames wait for the clock: the player's spinning disc would otherwise move it on endlessly
        org.robolectric.shadows.ShadowChoreographer.setPaused(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /** Runs the music service for each start the app asked for, as the host would. */
    fun runServices() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedService ?: break
            if (intent.component?.className == NewMusicService::class.java.name)
                Robolectric.buildService(NewMusicService::class.java, intent).create().startCommand(0, 1)
        }
    }

    /**
     * Moves the test clock on by [ms] in steps of at most 100 ms: a view update holds plain messages (the player's
     * prepared and seek signals) behind a layout barrier until the next frame, which needs the clock to move.
     */
    fun idle(ms: Long = 0) {
        var left = ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            left -= 100
        } while (left > 0)
    }

    /** Idles the main looper (and runs started services) until [cond] holds, for at most 10 s of real time. */
    fun until(cond: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (true) {
            runServices()
            idle(16)
            if (cond()) return
            assertTrue("timed out", System.nanoTime() < end)
            Thread.sleep(20)
        }
    }

    /** The activity the app started last of [type]. */
    fun started(type: Class<out Activity>): Intent = startedOrNull(type)!!

    fun startedOrNull(type: Class<out Activity>): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        while (true) {
            val intent = app.nextStartedActivity ?: break
            if (intent.component?.className == type.name) found = intent
        }
        return found
    }

    fun list(fragmentView: android.view.View): RecyclerView = fragmentView.findViewById(R.id.rc_base)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.let { AppHost.texts(it).firstOrNull() }
}
