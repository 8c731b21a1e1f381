package image.compress.core

import java.io.File

/** Callback of DefinitionOptions: start, the compressed file, or the failure. */
interface CookieHolder {
    fun onStart()
    fun onFileReady(file: File)
    fun onError(e: Throwable)
}
