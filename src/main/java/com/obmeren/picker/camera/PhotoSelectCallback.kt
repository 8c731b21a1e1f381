package com.obmeren.picker.camera

import app.util.ui.runOnActivity
import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import com.alridor.adnmsfg.camekrg.PhotoUploadTask
import com.caltarex.filesave.ScanProgressDialog
import common.network.upload.settings.AccessTokenFetcher
import kotlin.concurrent.thread

/**
 * Text recognition of the picker's pages (steps 2 and 12) once the access token is there: shows the
 * progress dialog [uploadDialog] and runs PhotoUploadTask on a worker thread.
 */
class PhotoSelectCallback(
    val activity: PhotoPickerActivity,
    private val uploadDialog: ScanProgressDialog
) : AccessTokenFetcher.Listener {

    override fun uploadImage(id: String?) {
        activity.runOnActivity {
            uploadDialog.show(activity.supportFragmentManager)
            thread(block = PhotoUploadTask(activity.photo!!, activity, id.orEmpty(), uploadDialog))
        }
    }

    override fun onError(id: String?) {
        // The progress dialog is shown only once the token is there.
        activity.runOnActivity { activity.loadingDialog?.dismiss() }
    }
}
