/*
 * Gives subclasses of AppDialogFragment fixed defaults: zero animation style and layout id, dim
 * amount 1, not full screen, not cancelable, and an empty initView to override.
 */
package com.caltarex.filesave

import android.os.Bundle
import android.view.View

open class CachedViewDialogFragment : AppDialogFragment() {
    override val animStyle: Int
        get() = 0
    override val dimAmount: Float
        get() = 1f
    override val isFullScreen: Boolean
        get() = false
    override val layoutId: Int
        get() = 0

    override fun isCancelable(): Boolean {
        return false
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun initView(view: View, savedInstanceState: Bundle?) {

    }
}
