package com.alridor.adnmsfg.camekrg

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Puts a picture into the host's MediaStore as a camera app would: a row, then its bytes through the row. */
fun addToGallery(name: String, mime: String, bytes: ByteArray): Uri {
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, name)
        put(MediaStore.Images.Media.MIME_TYPE, mime)
        put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera")
    })!!
    resolver.openOutputStream(uri)!!.use { it.write(bytes) }
    return uri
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
