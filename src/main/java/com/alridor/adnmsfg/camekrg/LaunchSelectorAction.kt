/*
 * Builds an intent that carries the camera activity's current settings and opens the photo
 * selector, expecting a result back.
 */
package com.alridor.adnmsfg.camekrg

import android.content.Intent

/**
 * Opens [PhotoSelectorActivity] for a result, passing the current settings of [ComicCameraActivity].
 */
class LaunchSelectorAction(private val activity: ComicCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.let { act ->
            val intent = Intent(act, PhotoSelectorActivity::class.java)
                    .putExtra("isagin", act.isAgin).putExtra("cardType", act.cardType)
                    .putExtra("contentType", act.contentType)
                    .putExtra("isSelectorqNumber", act.maxSelectNumber)

            // The selector's result comes back to this activity tagged with request code 700,
            // which tells it apart from other results.
            act.startActivityForResult(intent, 700)
        }
    }
}
