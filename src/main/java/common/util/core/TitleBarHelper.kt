/*
 * Hands the activity and title bar straight to StatusBarUtil.setTitleBarPadding, unchanged.
 */
package common.util.core

import android.app.Activity
import android.view.View
import common.ui.util.StatusBarUtil

object TitleBarHelper {
    fun setupTitleBar(activity: Activity, titleBar: View) = StatusBarUtil.setTitleBarPadding(activity, titleBar)
}
