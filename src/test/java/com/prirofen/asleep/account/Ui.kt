package com.prirofen.asleep.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.prirofen.asleep.AppHost
import com.prirofen.comm.net.RetrofitClientInstance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** What the account tests look at: the screen, its toasts, the activities it starts and the stand-in's log. */
object Ui {
    /** Runs the main looper until [done] holds; requests run on real threads, so this waits for them (up to 10 s). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; toasts ${toasts()}")
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** The texts of the toasts shown so far (the app's ToastUtils puts its text in the toast's own view). */
    fun toasts(): List<String> = shadowOf(RuntimeEnvironment.getApplication()).shownToasts.flatMap { toast ->
        toast.view?.let { AppHost.texts(it) } ?: emptyList()
    }

    fun waitForToast(text: String) = waitFor("toast $text") { toasts().contains(text) }

    /** The activities started since the last call: class names, or actions for implicit intents. */
    fun started(): List<String> = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        .map { it.component?.className ?: it.action!! }.toList().reversed()

    fun startedIntent(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The requests the stand-in has received ("METHOD /path"), from its log. */
    fun requests(): List<String> = File("target/backend/backend.log").readLines().filter { it.matches(Regex("(GET|POST|PUT|DELETE) /.*")) }

    fun log(): List<String> = File("target/backend/backend.log").readLines()

    /** A page or a form post on the stand-in, over plain HTTP. */
    fun http(path: String, form: String? = null): String =
        (URL(RetrofitClientInstance.baseUrl + path).openConnection() as HttpURLConnection).run {
            if (form != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                outputStream.use { it.write(form.toByteArray()) }
            }
            inputStream.use { String(it.readBytes()) }
        }
}
