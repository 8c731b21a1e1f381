/*
 * Ends the picker in a way chosen by activity.step. Steps 0, 1 and 4 hand the photos back to the
 * caller and close the activity. Steps 2 and 12 show the loading dialog and request a token of
 * type 2, which a PhotoSelectCallback receives. Any other step does nothing.
 */
package com.obmeren.picker.camera

import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import android.content.Intent
import com.caltarex.filesave.ScanProgressDialog
import common.network.upload.settings.AccessTokenFetcher

class FinishAction(val activity: PhotoPickerActivity) : () -> Unit {
    override fun invoke() {
        when (activity.step) {
            0,
            1,
            4 -> {
                // selectedPhotos takes precedence; photo is sent only when no selection exists.
                // Result code 1009 answers an edit, 999 a new capture.
                Intent().apply {
                    if (activity.selectedPhotos != null)
                        putExtra("photos", activity.selectedPhotos)
                    else
                        putExtra("photos", activity.photo)
                    if (activity.isEdit)
                        activity.setResult(1009, this)
                    else
                        activity.setResult(999, this)
                }
                activity.finish()
            }
            2,
            12 -> {
                // The dialog is created only once and stored on the activity, so a later callback
                // such as ImageUploadListener can dismiss this same instance.
                if (activity.loadingDialog == null) {
                    activity.loadingDialog = ScanProgressDialog(activity)
                }
                val loadingDialog = activity.loadingDialog!!
                loadingDialog.show(activity.supportFragmentManager)
                // shared with the callback, which shows it once the token is there
                val uploadDialog = ScanProgressDialog(activity, 2)
                activity.uploadDialog = uploadDialog
                // The null argument is passed as it is and means nothing is added to the request.
                // The type differs from FileReadyCallback, which asks for type 1.
                AccessTokenFetcher.fetch(
                    activity,
                    null,
                    2,
                    PhotoSelectCallback(activity, uploadDialog)
                )
            }
        }
    }
}
