/*
 * Binds a ClickAction through ClickUtil, so taps on one view closer than its interval are ignored.
 */
package common.util.ext

import android.view.View
import common.ui.util.ClickUtil

/** Debounced click, see [ClickUtil]. */
object SingleClickBinder {
    fun bind(view: View, action: ClickAction) = ClickUtil.setOnSingleClickListener(view) { action.onClick() }

    abstract class ClickAction {
        abstract fun onClick()
    }
}
