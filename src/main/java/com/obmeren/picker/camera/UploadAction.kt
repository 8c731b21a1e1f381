/*
 * Starts the upload only when the step is 13. It shows the shared loading dialog, creating it if
 * needed, then compresses the photo at its first path with quality 100. FileReadyCallback handles
 * the result of the compression.
 */
package com.obmeren.picker.camera

import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import com.caltarex.filesave.ScanProgressDialog
import image.compress.core.ImageCompressor

class UploadAction(val activity: PhotoPickerActivity) : () -> Unit {
    override fun invoke() {
        if (activity.step == 13) {
            if (activity.loadingDialog == null) {
                activity.loadingDialog = ScanProgressDialog(activity)
            }
            val loadingDialog = activity.loadingDialog!!
            loadingDialog.show(activity.supportFragmentManager)
            ImageCompressor.newBuilder(activity)
                .setPath(activity.photo!!.getPaths()!![0])
                .setQuality(100)
                .setCallback(FileReadyCallback(activity))
                .start()
        }
    }
}
