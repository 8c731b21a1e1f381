/*
 * Gives the picture export folder by delegating to StorageUtil.
 */
package app.config.utils

import app.util.common.StorageUtil
import java.io.File

object StorageUtils {
    fun getExternalDir(): File = StorageUtil.getPictureDir()
}
