package app.config.common.core

import android.app.Activity
import app.common.utils.share.ShareUtil
import java.io.File

/** Shares exported pictures (export option "更多"), see [ShareUtil]. */
object PhotoShare {
    fun shareFile(activity: Activity, file: File) = ShareUtil.shareFiles(activity, listOf(file))

    fun shareFiles(activity: Activity, files: ArrayList<File>) = ShareUtil.shareFiles(activity, files)
}
