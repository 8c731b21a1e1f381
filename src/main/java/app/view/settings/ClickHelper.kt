package app.view.settings

import android.view.View
import common.ui.util.ClickUtil

/** Debounced click on the scan entry, see [ClickUtil]. */
object ClickHelper {
    fun bindScanClick(view: View, listener: OnScanClickListener) =
        ClickUtil.setOnSingleClickListener(view) { listener.onScanClick() }

    interface OnScanClickListener {
        fun onScanClick()
    }
}
