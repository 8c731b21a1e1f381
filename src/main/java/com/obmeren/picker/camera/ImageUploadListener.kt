/*
 * Takes the access token result and sends the first photo to the view model method chosen by
 * activity.step. uploadImage reads the file at the photo's first path, encodes it in Base64 and
 * puts it in a map under the key "image". It then passes the token id and this map on. onError
 * only dismisses the loading dialog.
 */
package com.obmeren.picker.camera

import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import android.util.Base64
import common.io.util.FileUtils
import common.network.upload.settings.AccessTokenFetcher

class ImageUploadListener(val activity: PhotoPickerActivity) : AccessTokenFetcher.Listener {
    /*********************************上传图片*************************************************/
    override fun uploadImage(id: String?) {
        try {
            // A null photo or null paths throws a NullPointerException, and an empty paths list
            // throws an index exception. The catch below handles both and dismisses the loading
            // dialog.
            activity.photo!!.getPaths()!![0].let { imgPath ->
                //重新读取成文件或者流的形式
                val imageBase64 = String(
                    Base64.encode(FileUtils.readBytes(imgPath), Base64.NO_WRAP),
                    Charsets.UTF_8
                )
                val map = HashMap<String, String>()
                map["image"] = imageBase64
                // If the token is null or empty, no request is sent and the loading dialog stays
                // open.
                if (!id.isNullOrEmpty()) {
                    // Only steps 3, 8, 9, 10 and 13 send the map. Any other step reads and encodes
                    // the file, then drops the result.
                    when (activity.step) {
                        3 -> {
                            activity.viewModel.redWine(id, map)
                        }
                        8 -> {
                            activity.viewModel.locationIdenty(id, map)
                        }
                        9 -> {
                            activity.viewModel.carIdenty(id, map)
                        }
                        10 -> {
                            activity.viewModel.sealIdenty(id, map)
                        }
                        13 -> {
                            activity.viewModel.businessLicense(id, map)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.loadingDialog?.dismiss()
        }
    }

    override fun onError(id: String?) {
        activity.loadingDialog?.dismiss()
    }
    /*********************************上传图片*************************************************/
}
