package com.caltarex.filesave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's dialogs: inflates layoutId, calls initView, and applies the dim amount,
 * the window animation and the full-screen size when it starts.
 */
abstract class AppDialogFragment : DialogFragment() {
    abstract val animStyle: Int
    abstract val dimAmount: Float
    abstract val isFullScreen: Boolean
    abstract val layoutId: Int

    open fun initView(view: View, savedInstanceState: Bundle?) {}

    /** One the system recreates has lost what its host handed it (content, listener), so it closes. */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        val params = window.attributes
        params.dimAmount = dimAmount
        params.windowAnimations = animStyle
        if (isFullScreen) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
        }
        window.attributes = params
    }

    fun show(manager: FragmentManager) = show(manager, javaClass.simpleName)

    fun showDialog(manager: FragmentManager) = show(manager)
}
