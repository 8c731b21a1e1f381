/*
 * Passes an activity and its title bar view to StatusBarUtil's title-bar padding helper.
 */
package app.util.common

import android.app.Activity
import android.view.View
import common.ui.util.StatusBarUtil

object TitleBarHelper {
    fun setup(activity: Activity, titleBar: View) = StatusBarUtil.setTitleBarPadding(activity, titleBar)
}
