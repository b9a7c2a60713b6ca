package com.prirofen.asleep

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: runs the app in its host here and writes what its first screen shows (texts and a
 * PNG screenshot) under target/start/. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val activity = AppHost.launch()
        val root = activity.window.decorView
        val dialog = AppHost.shownDialog()
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val lines = mutableListOf("screen: ${activity.javaClass.name}")
        lines += AppHost.texts(root)
        dialog?.window?.decorView?.let { top ->
            canvas.drawColor(Color.argb(120, 0, 0, 0))
            canvas.save()
            canvas.translate((root.width - top.width) / 2f, (root.height - top.height) / 2f)
            top.draw(canvas)
            canvas.restore()
            lines += "dialog:"
            lines += AppHost.texts(top)
        }
        val out = File("target/start").apply { mkdirs() }
        File(out, "screen.txt").writeText(lines.joinToString("\n") + "\n")
        File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(lines.joinToString("\n"))
    }
}
