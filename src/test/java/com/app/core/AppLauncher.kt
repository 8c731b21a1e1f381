package com.app.core

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app for a person (the host's part only): the stand-in web server on a free loopback
 * port with the settings pointed at it, then the manifest's launcher Activity through App, and
 * prints the texts on screen with their view ids (also to target/app-screen.txt). Where native
 * graphics run it also writes target/app-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        System.setProperty("api.port", StandInServer.start().toString())
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val cls = Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val lines = ArrayList<String>()
        lines.add("screen: " + activity.javaClass.name)
        collect(activity.window.decorView, lines)
        val out = File("target").apply { mkdirs() }
        File(out, "app-screen.txt").writeText(lines.joinToString("\n") + "\n")
        lines.forEach { println(it) }
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(File(out, "app-screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("picture: target/app-screen.png")
        }
        StandInServer.stop()
    }

    private fun collect(view: View, lines: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) {
            val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
            lines.add("[${id ?: "-"}] ${view.text}")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
    }
}
