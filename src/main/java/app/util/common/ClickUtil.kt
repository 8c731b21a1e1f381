/*
 * Attaches a debounced click that calls OnSingleClickListener.onSingleClick, adapting it to the
 * common ClickUtil's lambda form.
 */
package app.util.common

import android.view.View

/** Debounced click, see [common.ui.util.ClickUtil]. */
object ClickUtil {
    fun setOnSingleClickListener(view: View, listener: OnSingleClickListener) =
        common.ui.util.ClickUtil.setOnSingleClickListener(view) { listener.onSingleClick() }

    interface OnSingleClickListener {
        fun onSingleClick()
    }
}
