package app.permission.settings

import androidx.fragment.app.FragmentActivity
import common.permission.util.checkPermissions

fun cameraPermissions(): Array<String> = common.permission.ext.cameraPermissions()

/**
 * See [checkPermissions]. [tipMode] 0 (the only mode the app uses) asks without an extra
 * explanation.
 */
fun requestPermission(
    activity: FragmentActivity,
    permissions: Array<String>,
    requestCode: Int,
    tipMode: Int,
    onGranted: () -> Unit
) = activity.checkPermissions(permissions, requestCode, onGranted)
