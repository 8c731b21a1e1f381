package com.alridor.adnmsfg.camekrg

import app.config.settings.ScreenHelper

/**
 * Checks permissions and then opens the photo selector.
 */
class PermissionCheckAction(private val activity: ComicCameraActivity) : () -> Unit {
    /**
     * The selector launch is passed as a callback, so it runs only when checkPermission invokes
     * it.
     */
    override fun invoke() {
        activity.let { act ->
            ScreenHelper.checkPermission(act, LaunchSelectorAction(act))
        }
    }
}
