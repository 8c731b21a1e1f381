package com.alridor.adnmsfg.camekrg

/**
 * Calls [ComicCameraActivity.resetCaptureState] with its default argument.
 */
class RefreshAction(private val activity: ComicCameraActivity) : () -> Unit {
    /**
     * Wraps the call as a () -> Unit so it can be passed as a plain action.
     */
    override fun invoke() {
        activity.let { act ->
            act.resetCaptureState()
        }
    }
}
