/*
 * Handles the end of the image compression that UploadAction starts. When the file is ready it
 * requests an access token with type 1 and an ImageUploadListener; on error it closes the shared
 * loading dialog and shows the message in a toast.
 */
package com.obmeren.picker.camera

import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import java.io.File
import image.compress.core.CompressListener
import common.network.upload.settings.AccessTokenFetcher
import core.common.util.ToastUtil

class FileReadyCallback(val activity: PhotoPickerActivity) : CompressListener {
    override fun onStart() {
    }

    override fun onFileReady(file: File) {
        AccessTokenFetcher.fetch(
            activity,
            null,
            1,
            ImageUploadListener(activity)
        )
    }

    override fun onError(e: Throwable) {
        activity.loadingDialog?.dismiss()
        ToastUtil.show("识别失败：${e.message}")
    }
}
