package app.options.utils

import androidx.fragment.app.FragmentActivity
import app.permission.settings.requestPermission
import common.permission.util.storagePermissions

/** Storage-permission gate of the QR screen: runs the action once the permissions are granted. */
object PermissionGate {

    /** The storage permissions the gate asks for. */
    fun storagePermissions(): Array<String> = storagePermissions

    fun request(activity: FragmentActivity, permissions: Array<String>, requestCode: Int, tipMode: Int, onGranted: () -> Unit) =
        requestPermission(activity, permissions, requestCode, tipMode, onGranted)
}
