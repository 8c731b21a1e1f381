package com.alridor.adnmsfg.camekrg

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** The device's MediaStore under Robolectric: rows put in through the ContentResolver, queried back. */
class TestMediaProvider : ContentProvider() {
    private val rows = mutableListOf<String>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        rows += values!!.getAsString(MediaStore.Images.Media.DATA)
        return Uri.withAppendedPath(uri, rows.size.toString())
    }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)).apply {
            rows.forEachIndexed { i, path -> addRow(arrayOf<Any>(i + 1, path)) }
        }
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    companion object {
        fun install() = Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
    }
}

/** Writes a one-colour PNG with the JDK (Bitmap.compress writes no real image here). */
fun writePicture(file: File, rgb: Int): File {
    file.parentFile?.mkdirs()
    val img = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until 40) for (y in 0 until 30) img.setRGB(x, y, rgb)
    ImageIO.write(img, "png", file)
    return file
}

fun colourOf(path: String) = ImageIO.read(File(path)).getRGB(5, 5) and 0xFFFFFF

/** Idles the main looper until [done] holds (work on other threads), failing after 10 s. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** A user tap: time passes first, so the debounced click lets it through. */
fun tap(view: View) {
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
    shadowOf(getMainLooper()).idle()
}

fun findText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}
