package common.permission.ext

import android.Manifest
import androidx.fragment.app.FragmentActivity
import common.permission.util.checkPermissions
import common.permission.util.storagePermissions

fun cameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

fun albumPermissions(): Array<String> = storagePermissions

/** See [checkPermissions]. */
fun FragmentActivity.requestCameraPermission(permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) =
    checkPermissions(permissions, requestCode, onGranted)

/** Runs [block] once the camera permission is held, asking for it first if needed. */
fun FragmentActivity.runAfterPermission(block: () -> Unit) = checkPermissions(cameraPermissions(), 1, block)
