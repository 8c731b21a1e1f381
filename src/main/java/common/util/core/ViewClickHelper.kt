/*
 * Adapts OnClickListener to ClickUtil's debounce, so a view's taps closer than its interval are
 * dropped.
 */
package common.util.core

import android.view.View
import common.ui.util.ClickUtil

/** Debounced click, see [ClickUtil]. */
object ViewClickHelper {
    fun setOnClick(view: View, listener: OnClickListener) =
        ClickUtil.setOnSingleClickListener(view) { listener.onClick() }

    interface OnClickListener {
        fun onClick()
    }
}
