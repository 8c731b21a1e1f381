/*
 * Opens PhotoPickerActivity in edit mode with the current photo, its content type and file title,
 * using request code 1008 so the activity's result handler can recognize the reply.
 */
package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import com.alridor.adnmsfg.camekrg.PhotoPickerActivity

internal class PhotoEditLaunchAction(
    private val photoDetailActivity: PhotoDetailActivity
) : () -> Unit {
    override fun invoke() {
        photoDetailActivity.startActivityForResult(
            Intent(photoDetailActivity, PhotoPickerActivity::class.java)
            .putExtra("photos", photoDetailActivity.photo)
            .putExtra("contentType", photoDetailActivity.photoType)
            .putExtra("cardType", photoDetailActivity.fileTitle)
            .putExtra("isEdit", true),
            1008
        )
    }
}
