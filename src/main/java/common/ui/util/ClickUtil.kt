package common.ui.util

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * The app's one debounced click; the other single-click helpers hand on to it.
 */
object ClickUtil {
    /** Taps on the same target closer together than this (ms) are ignored. */
    const val INTERVAL = 500L
    private val lastPass = WeakHashMap<Any, Long>()

    /** True unless [key] was let through less than [INTERVAL] ms ago; a pass is recorded. */
    fun pass(key: Any): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastPass[key]
        if (last != null && now - last < INTERVAL) return false
        lastPass[key] = now
        return true
    }

    fun setOnSingleClickListener(view: View, listener: OnSingleClickListener) {
        view.setOnClickListener { if (pass(view)) listener.onSingleClick() }
    }

    fun interface OnSingleClickListener {
        fun onSingleClick()
    }
}
