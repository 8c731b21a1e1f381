/*
 * Updates the picker activity's photos from a received content string. Empty content clears the
 * card photo: under pickType 1, the listed two-sided types also get a front photo and fill two
 * image views, and other cases just refill the adapter. Non-empty content sets a card photo copied
 * from mainPhoto and, if extraPhoto exists, shows a progress dialog and starts PhotoUploadTask on
 * a new thread.
 */
package com.alridor.adnmsfg.camekrg

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dadoiaoe.kdjakf.Photo
import com.caltarex.filesave.ScanProgressDialog
import com.hzlc.qr.sssewm.R
import kotlin.concurrent.thread

class PhotoListLoader(
    private val content: String,
    private val activity: PhotoPickerActivity
) : () -> Unit {

    override fun invoke() {
        val currentType = activity.selectedType
        // Empty content takes the local branch; any other text goes to the upload branch below.
        if (content.isNullOrEmpty()) {
            activity.setCardPhoto(null)
            // Two-sided document types: the first image goes to iv_one, the others to iv_two
            if (activity.pickType == 1 && (currentType.contains("身份证") ||
                        currentType.contains("户口本(双拼)") ||
                        currentType.contains("卡证(双拼)"))
            ) {
                val newPhotoPaths = ArrayList<String>()
                // Copying into a fresh list keeps the new Photo from sharing mainPhoto's list
                // instance; a null mainPhoto or null paths throws here.
                newPhotoPaths.addAll(activity.mainPhoto!!.paths!!)
                activity.setFrontPhoto(
                    Photo(
                        newPhotoPaths,
                        activity.mainPhoto!!.type,
                        activity.mainPhoto!!.label,
                        currentType ?: "",
                        0,
                        activity.mainPhoto!!.timestamp
                    )
                )
                // Index 0 fills iv_one and each later path loads into iv_two in turn, so with
                // paths [a, b, c], iv_two ends up showing c.
                for (i in activity.otherPhoto!!.paths!!.indices) {
                    if (i == 0) {
                        Glide.with(activity)
                            .load(activity.otherPhoto!!.paths!![i])
                            .into(activity.findViewById<ImageView>(R.id.iv_one))
                    } else {
                        Glide.with(activity)
                            .load(activity.otherPhoto!!.paths!![i])
                            .into(activity.findViewById<ImageView>(R.id.iv_two))
                    }
                }
                activity.photoAdapter.setList(activity.otherPhoto!!.paths)
            } else {
                activity.photoAdapter.setList(activity.mainPhoto!!.paths)
            }
        } else {
            val newPhotoPaths = ArrayList<String>()
            newPhotoPaths.addAll(activity.mainPhoto!!.paths!!)
            activity.setCardPhoto(
                Photo(
                    newPhotoPaths,
                    activity.mainPhoto!!.type,
                    activity.mainPhoto!!.label,
                    currentType ?: "",
                    0,
                    activity.mainPhoto!!.timestamp
                )
            )

            // Without extraPhoto nothing is uploaded, and only the card photo update above takes
            // effect.
            if (activity.extraPhoto == null) {
                return
            }
            activity.apply {
                // The dialog is built once and reused on later invocations.
                if (loadingDialog == null) {
                    loadingDialog = ScanProgressDialog(this@PhotoListLoader.activity)
                }
                loadingDialog!!.show(supportFragmentManager)
                setPendingDialog(null)
            }
            // The upload runs on a new thread, started after the dialog is shown, and gets the
            // same content string.
            thread(
                    block = PhotoUploadTask(
                        activity.extraPhoto!!,
                        activity,
                        content,
                        null

                    )
                )
        }
    }
}
