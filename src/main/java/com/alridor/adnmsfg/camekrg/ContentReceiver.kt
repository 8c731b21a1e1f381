/*
 * Wraps each received content string in a PhotoListLoader for the same activity and passes it to
 * runOnActivity.
 */
package com.alridor.adnmsfg.camekrg

import app.input.content.ContentInput.ContentListener
import app.util.ui.runOnActivity

class ContentReceiver(private val activity: PhotoPickerActivity) : ContentListener {
    override fun onContentReceived(content: String) {

        activity.runOnActivity(
            PhotoListLoader(content, activity)
        )
    }
}
