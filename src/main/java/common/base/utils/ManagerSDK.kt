package common.base.utils

import android.app.Activity
import android.view.View
import common.ui.util.StatusBarUtil

object ManagerSDK {
    fun setTopPadding(activity: Activity, titleBar: View) = StatusBarUtil.setTitleBarPadding(activity, titleBar)

    fun setDarkFont(activity: Activity, dark: Boolean) = StatusBarUtil.setDarkFont(activity, dark)
}
