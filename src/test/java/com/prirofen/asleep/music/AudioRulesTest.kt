/*
 * Robolectric tests drive AudioController through its play modes, queue edits, a limit-mode push
 * track and the sleep timer. Play.idle moves the main looper's clock, and every source lasts 3000
 * ms, so each track ends at a known moment. Each test begins with Play.fresh and then registers
 * itself on the default EventBus. onRequest collects every AudioRequestEvent, so a test can count
 * how often the controller asks for more audio.
 */
package com.prirofen.asleep.music

import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.music.Play.controller
import com.prirofen.asleep.music.Play.idle
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.core.AudioController
import com.prirofen.asleep.view.music.audio.core.AudioController.PlayMode
import com.prirofen.asleep.view.music.audio.event.AudioRequestEvent
import com.prirofen.comm.bean.AudioBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AudioController's rules, each track lasting 3 s. */
@RunWith(RobolectricTestRunner::class)
class AudioRulesTest {
    /**
     * Filled by onRequest; only the limit-mode test reads it, to check that exactly one request
     * follows the last repeat.
     */
    private val requests = mutableListOf<AudioRequestEvent>()

    @Subscribe
    fun onRequest(e: AudioRequestEvent) {
        requests.add(e)
    }

    @Before
    fun setUp() {
        // The order matters: Play.fresh unregisters every non-Application subscriber on the bus,
        // so registering first would drop this test's own subscription.
        Play.fresh()
        EventBus.getDefault().register(this)
    }

    /**
     * Each bean gets its own id, name and loopback path; the shadow player gives every path 3000
     * ms, whatever the URL.
     */
    private fun tracks(vararg ids: String) = ArrayList(ids.map { AudioBean().apply { musicId = it; musicName = "n$it"; musicPath = "http://127.0.0.1/$it" } })
    private fun now() = controller.nowPlaying!!.musicId
    private fun volume() = shadowOf(Play.player).leftVolume

    @Test
    fun listSingleAndRandomModesAndTheQueue() {
        val q = tracks("1", "2", "3")
        controller.setPlayMode(PlayMode.LOOP)
        controller.setQueueAndPlay(q, q[1])
        // Track "2" starts at 0; 3050 ms runs 50 ms past its 3000 ms end, so the LOOP step to "3"
        // has already run.
        idle(3050)
        assertEquals("3", now())
        // "3" is last in LOOP mode, so when it ends the queue wraps back to "1".
        idle(3000)
        assertEquals("1", now())
        controller.setPlayMode(PlayMode.REPEAT)
        idle(3000)
        assertEquals("1", now())
        assertTrue(Play.player.isPlaying)
        controller.setPlayMode(PlayMode.RANDOM)
        idle(3000)
        // RANDOM only has to leave "1" here; which of the other tracks it picks is not checked.
        assertNotEquals("1", now())

        // Re-adding a bean that is already queued leaves the queue as it was, while the new id "9"
        // is appended.
        controller.addAudio(q[0])
        controller.addAudio(tracks("9")[0])
        assertEquals(listOf("1", "2", "3", "9"), controller.queue.map { it.musicId })
        val other = tracks("7", "8")
        // The start track "5" is not in the new list, so it is appended after "7" and "8" and
        // played at once.
        controller.setQueueAndPlay(other, tracks("5")[0])
        assertEquals(listOf("7", "8", "5"), controller.queue.map { it.musicId })
        assertEquals("5", now())
    }

    @Test
    fun limitModePlaysItsRepeatsAtItsVolumesThenAsksForMore() {
        AudioController.isNeedRequest = true
        controller.setPlayMode(PlayMode.LOOP)
        // volume "30,40" with frequency "3" gives three queue entries: the first plays at 0.3 and
        // the later ones at 0.4, as the asserts below trace.
        AudioHelper.initPushMusic(AudioBean().apply { musicPath = "http://127.0.0.1/push"; volume = "30,40"; frequency = "3" })
        // initPushMusic only asks for the music service; runServices creates NewMusicService for
        // each start intent so the push actually happens.
        Play.runServices()
        idle()
        assertEquals(3, controller.queue.size)
        assertEquals(0.3f, volume(), 0.001f)
        idle(3050)
        assertEquals(0.4f, volume(), 0.001f)
        idle(3000)
        assertEquals(0.4f, volume(), 0.001f)
        assertTrue(requests.isEmpty())
        idle(3000)
        // Three 3 s plays end at about 9050 ms; playback then stops and exactly one request for
        // more is posted.
        assertFalse(controller.isStartState)
        assertEquals(1, requests.size)

        controller.setQueueAndPlay(tracks("7", "8"), null)
        idle()
        // A normal queue plays at full volume 1f, so the limit-mode volumes do not carry over.
        assertEquals(1f, volume(), 0.001f)
        idle(3050)
        assertEquals("8", now())
    }

    @Test
    fun theSleepTimerStopsPlaybackWhenItRunsOut() {
        controller.setPlayMode(PlayMode.REPEAT)
        controller.setQueueAndPlay(tracks("1"), null)
        // "0" right after "10" cancels the ten-minute timer, so playback is still on 11 minutes
        // later.
        EventBus.getDefault().post(EventBean(AudioHelper.MUSIC_TIMING, "10"))
        EventBus.getDefault().post(EventBean(AudioHelper.MUSIC_TIMING, "0"))
        idle(11 * 60_000)
        assertTrue(controller.isStartState)
        EventBus.getDefault().post(EventBean(AudioHelper.MUSIC_TIMING, "20"))
        // The 20-minute timer leaves playback on one second before it runs out and stops the
        // player at the mark.
        idle(20 * 60_000 - 1000)
        assertTrue(controller.isStartState)
        idle(1000)
        assertFalse(controller.isStartState)
        assertFalse(Play.player.isPlaying)
    }
}
