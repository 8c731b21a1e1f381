/*
 * Hands the activity and title bar straight to StatusBarUtil.setTitleBarPadding.
 */
package common.util.ext

import android.app.Activity
import android.view.View
import common.ui.util.StatusBarUtil

object TitleBarHelper {
    fun addTitle(activity: Activity, titleBar: View) = StatusBarUtil.setTitleBarPadding(activity, titleBar)
}
