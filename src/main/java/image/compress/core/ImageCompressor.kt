/*
 * Configured through chained setters on the instance from newBuilder; start then decodes the path,
 * writes a JPEG with a nanoTime name into the cache dir and hands the file to the callback. This
 * class never deletes that file.
 */
package image.compress.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.concurrent.thread

/**
 * Compresses one picture to a new JPEG (in the cache dir) at the set quality on a worker thread,
 * and reports to the callback on the main thread.
 */
class ImageCompressor private constructor(private val context: Context) {
    private var path: String? = null
    /**
     * Passed straight to Bitmap.compress, which rejects values outside 0..100; that failure
     * reaches onError.
     */
    private var quality = 100
    private var callback: CompressListener? = null

    fun setPath(path: String) = apply { this.path = path }

    fun setQuality(quality: Int) = apply { this.quality = quality }

    fun setCallback(callback: CompressListener) = apply { this.callback = callback }

    fun start() {
        val main = Handler(Looper.getMainLooper())
        // onStart runs on the calling thread, before the worker starts.
        callback?.onStart()
        thread {
            try {
                val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("not a picture: $path")
                val file = File(context.cacheDir, "compress_${System.nanoTime()}.jpg")
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, quality, it) }
                bitmap.recycle()
                // The callback field is read when the post runs, not when start was called.
                main.post { callback?.onFileReady(file) }
            } catch (e: Exception) {
                main.post { callback?.onError(e) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = ImageCompressor(context)
    }
}
