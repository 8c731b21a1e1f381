package common.ui.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * The app's one status-bar helper (ImmersionBar); the other title-bar helpers hand on to it.
 */
object StatusBarUtil {
    /** Makes the status bar transparent and pads [titleBar] by its height, so the bar sits below it. */
    fun setTitleBarPadding(activity: Activity, titleBar: View) {
        ImmersionBar.with(activity).transparentStatusBar().titleBar(titleBar).init()
    }

    /** Dark status-bar icons when [dark] is true, light ones otherwise. */
    fun setDarkFont(activity: Activity, dark: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(dark).init()
    }
}
