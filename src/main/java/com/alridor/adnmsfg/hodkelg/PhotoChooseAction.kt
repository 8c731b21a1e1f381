/*
 * Opens the export options dialog for the current photo and keeps it in the activity's fileInfo.
 * The listener is attached after the dialog is shown, and each result is posted back to the
 * activity before it is acted on. The result type then picks storage access, sharing or renaming.
 */
package com.alridor.adnmsfg.hodkelg

import app.config.common.core.PhotoShare
import app.ui.common.ActivityRunner
import com.caltarex.filesave.ExportOptionsDialog
import java.io.File

class PhotoChooseAction(
    private val photoDetailActivity: PhotoDetailActivity
) : () -> Unit {
    override fun invoke() {
        val file = photoDetailActivity.photo!!.path
        // photo must be non-null; the dialog gets the single path, while sharing below uses the
        // paths list.
        photoDetailActivity.fileInfo = ExportOptionsDialog(photoDetailActivity, file)
        photoDetailActivity.fileInfo!!.showDialog(photoDetailActivity.supportFragmentManager)
        photoDetailActivity.fileInfo!!.listener = ExportOptionsDialog.ResultListener { type, content ->
            ActivityRunner.postToActivity(photoDetailActivity) {
                // Option codes: 0 and 1 request storage with codes 1 and 2, 2 passes the photo
                // files to PhotoShare, and 3 renames using the dialog text.
                when (type) {
                    0 -> photoDetailActivity.requestStorageAccess(1)
                    1 -> photoDetailActivity.requestStorageAccess(2)
                    2 -> {
                        // paths must be non-null. An empty list falls through to shareFiles
                        // with no files.
                        if (photoDetailActivity.photo!!.paths!!.size == 1) {
                            PhotoShare.shareFile(
                                photoDetailActivity,
                                File(photoDetailActivity.photo!!.paths!![0])
                            )
                        } else {
                            // Files keep the order of paths, so paths a, b, c share as File(a),
                            // File(b), File(c).
                            val files = ArrayList<File>()
                            for (i in photoDetailActivity.photo!!.paths!!.indices) {
                                val file = photoDetailActivity.photo!!.paths!![i]
                                files.add(File(file))
                            }
                            PhotoShare.shareFiles(photoDetailActivity, files)
                        }
                    }
                    // content is used only here; the other types ignore it.
                    3 -> photoDetailActivity.rename(content)
                }
            }
        }
    }
}
