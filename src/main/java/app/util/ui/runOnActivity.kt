package app.util.ui

import android.app.Activity

/** Runs [action] on the UI thread, unless the activity is finishing or destroyed by then. */
fun Activity.runOnActivity(action: () -> Unit) {
    runOnUiThread {
        if (!isFinishing && !isDestroyed) action()
    }
}
