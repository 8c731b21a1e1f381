package image.compress.core

import java.io.File

/** Callback of ImageCompressor: start, the compressed file, or the failure. */
interface CompressListener {
    fun onStart()
    fun onFileReady(file: File)
    fun onError(e: Throwable)
}
