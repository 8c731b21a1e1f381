/*
 * A no-argument callback that lets PhotoDetailActivity add more pictures to its current photo, up
 * to 20 paths in total.
 */
package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import core.common.util.ToastUtil
import com.alridor.adnmsfg.camekrg.ComicCameraActivity

class PhotoAddClickAction(private val detailActivity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val photo = detailActivity.photo
        // Both photo and its path list are force-unwrapped, so a null in either one throws; with 7
        // paths, the camera is told that 13 more may be selected.
        if (photo!!.getPaths()!!.size < 20) {
            // Request code 600 identifies this launch when its result comes back.
            detailActivity.startActivityForResult(
                Intent(detailActivity, ComicCameraActivity::class.java).putExtra(
                    "contentType",
                    detailActivity.photoType
                ).putExtra(
                    "isagin", 2
                ).putExtra("isSelectorqNumber", 20 - detailActivity
                    .photo!!.getPaths()!!.size)
                    .putExtra("cardType", detailActivity.fileTitle), 600
            )
        } else {
            ToastUtil.show("当前已有20张图片，不可继续添加")
        }
    }
}
