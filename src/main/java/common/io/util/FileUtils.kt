package common.io.util

import java.io.File

object FileUtils {
    fun readBytes(path: String): ByteArray = File(path).readBytes()
}
