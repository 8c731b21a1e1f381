package common.camera.util.file

import android.content.Context
import android.os.Environment
import java.io.File

/** The app's one `createFile`. */
object PictureFiles {
    /** Creates (empty) and returns the file [name] in the app's own pictures folder. */
    fun createFile(context: Context, name: String): File {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "images")
        dir.mkdirs()
        return File(dir, name).apply { createNewFile() }
    }
}
