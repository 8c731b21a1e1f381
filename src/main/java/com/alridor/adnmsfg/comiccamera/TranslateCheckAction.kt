/*
 * Reports invalid input when the translated image is missing, or requests an access token when
 * none is held.
 */
package com.alridor.adnmsfg.comiccamera

class TranslateCheckAction(private val activity: TranslateActivity) : Function0<Unit> {
    override fun invoke() {
        if (activity.pasteImg.isNullOrEmpty() || activity.resultBitmap == null) {
            activity.showInvalidInput()
        } else if (!activity.hasAccessToken()) {
            // When a token is already held, this action does nothing further.
            activity.requestAccessToken()
        }
    }
}
