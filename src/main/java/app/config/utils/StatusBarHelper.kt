package app.config.utils

import android.app.Activity
import android.view.View
import common.ui.util.StatusBarUtil

object StatusBarHelper {
    fun setTransparentStatusBar(activity: Activity, titleBar: View) =
        StatusBarUtil.setTitleBarPadding(activity, titleBar)

    /** A light status bar is one with dark icons. */
    fun setLightStatusBar(activity: Activity, light: Boolean) = StatusBarUtil.setDarkFont(activity, light)
}
