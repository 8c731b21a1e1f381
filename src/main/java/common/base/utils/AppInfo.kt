package common.base.utils

import com.app.core.App

object AppInfo {

    /** The app's version name as the package manager reports it. */
    fun getVersionName(): String {
        val context = App.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    }
}
