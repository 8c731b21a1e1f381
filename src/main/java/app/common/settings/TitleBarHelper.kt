/*
 * Hands title-bar setup for an activity and view to StatusBarUtil.setTitleBarPadding.
 */
package app.common.settings

import android.app.Activity
import android.view.View
import common.ui.util.StatusBarUtil

object TitleBarHelper {
    fun initTitle(activity: Activity, titleBar: View) = StatusBarUtil.setTitleBarPadding(activity, titleBar)
}
