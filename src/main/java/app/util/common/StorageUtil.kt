package app.util.common

import android.os.Environment
import java.io.File

/** The public Pictures folder, where exports go; [app.config.utils.StorageUtils] hands on to it. */
object StorageUtil {
    fun getPictureDir(): File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
}
