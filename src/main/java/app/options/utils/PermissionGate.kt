package app.options.utils

import androidx.fragment.app.FragmentActivity
import app.permission.settings.requestPermission
import common.permission.util.storagePermissions

/** Storage-permission gate of the QR screen: runs the action once the permissions are granted. */
object PermissionGate {

    /** The storage permissions the gate asks for. */
    fun defaultOptions(): Array<String> = storagePermissions

    fun showDialog(activity: FragmentActivity, options: Array<String>, requestCode: Int, mode: Int, onGranted: () -> Unit) =
        requestPermission(activity, options, requestCode, mode, onGranted)
}
