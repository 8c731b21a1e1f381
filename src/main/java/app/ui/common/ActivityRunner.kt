/*
 * Runs a block against an activity through the runOnActivity extension.
 */
package app.ui.common

import android.app.Activity
import app.util.ui.runOnActivity

object ActivityRunner {
    /** See [runOnActivity]. */
    fun postToActivity(activity: Activity, block: () -> Unit) = activity.runOnActivity(block)
}
