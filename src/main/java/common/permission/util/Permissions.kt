package common.permission.util

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Reading (and, before Android 10, writing) the pictures on the device. */
val storagePermissions: Array<String>
    get() = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

/**
 * The app's one permission request; the other permission helpers hand on to it. Runs [onGranted]
 * at once when every one of [permissions] is held, else asks for them (under [requestCode]) and
 * runs it once all are granted.
 */
fun FragmentActivity.checkPermissions(permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        onGranted()
        return
    }
    val request = PermissionRequestFragment()
    request.permissions = permissions
    request.requestCode = requestCode
    request.onGranted = onGranted
    supportFragmentManager.beginTransaction().add(request, "permission-$requestCode").commitAllowingStateLoss()
}

/** Headless fragment that asks for the permissions and runs the action if all are granted. */
internal class PermissionRequestFragment : Fragment() {
    var permissions: Array<String> = emptyArray()
    var requestCode = 0
    var onGranted: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created after the process was dropped: the action is gone, nothing to ask for.
        if (onGranted == null) done() else @Suppress("DEPRECATION") requestPermissions(permissions, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(code: Int, perms: Array<out String>, results: IntArray) {
        if (code == requestCode && results.isNotEmpty() && results.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted?.invoke()
        }
        done()
    }

    private fun done() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
