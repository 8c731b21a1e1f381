package app.storage.settings.paths

import android.content.Context
import java.io.File

object Definition {
    fun createFile(context: Context, name: String): File = common.camera.util.file.Definition.createFile(context, name)
}
