package com.prirofen.asleep.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.prirofen.asleep.AppHost
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import java.time.Duration
import kotlin.random.Random

/** Screen steps for the tests: idling, waiting, clicking, reading toasts and started screens, picking wheels. */
object Ui {
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Idles the main looper until [ok] holds, for at most ten seconds. */
    fun waitFor(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (ok()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; toast: ${toast()}" }
            Thread.sleep(20)
        }
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /** The latest toast's text. */
    fun toast(): String {
        val toast = ShadowToast.getLatestToast() ?: return ""
        return toast.view?.let { AppHost.texts(it).joinToString() }?.takeIf { it.isNotEmpty() } ?: ShadowToast.getTextOfLatestToast() ?: ""
    }

    /** The screens started since the last call, in order. */
    fun started(): List<Intent> =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toList()

    /** Turns the shown picker's wheels to [values] (null keeps a wheel) and confirms. */
    fun pick(vararg values: Int?) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        val wheels = views(root).filterIsInstance<NumberPicker>()
        values.forEachIndexed { i, v -> if (v != null) wheels[i].value = v }
        views(root).filterIsInstance<TextView>().first { it.text == "确定" }.performClick()
        idle()
    }

    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** A noisy JPEG photo of [size] px square (noise keeps it large), written as a camera or gallery would. */
    fun photo(name: String, size: Int = 900): File {
        val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
        val random = Random(name.hashCode())
        image.setRGB(0, 0, size, size, IntArray(size * size) { random.nextInt(0x1000000) }, 0, size)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "$name.jpg")
        ImageIO.write(image, "jpg", file)
        return file
    }
}
