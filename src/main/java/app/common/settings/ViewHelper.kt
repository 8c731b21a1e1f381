/*
 * Binds a debounced click on a view to an OnClickCallback, adapting the callback to ClickUtil's
 * lambda form.
 */
package app.common.settings

import android.view.View
import common.ui.util.ClickUtil

/** Debounced click, see [ClickUtil]. */
object ViewHelper {
    fun bindClick(view: View, callback: OnClickCallback) =
        ClickUtil.setOnSingleClickListener(view) { callback.onClick() }

    interface OnClickCallback {
        fun onClick()
    }
}
