package app.helper.common

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.app.core.App
import common.permission.util.checkPermissions
import core.common.util.ToastUtil
import java.io.FileOutputStream

/** Small helpers of the document detail screen. */
object DetailScreenHelper {
    /** Runs [action]. */
    fun setAdapterListener(activity: Activity, action: () -> Unit) = action()

    /** Ad stand-in: there is no ad, so the container is left empty and takes no room. */
    fun setupContainer(activity: Activity, container: FrameLayout) {
        container.removeAllViews()
        container.visibility = View.GONE
    }

    /** Runs [block] when the storage permission is held, else says that it is missing. */
    fun runWithPermission(block: () -> Unit) {
        if (storagePermissions().all {
                ContextCompat.checkSelfPermission(App.getContext(), it) == PackageManager.PERMISSION_GRANTED
            }) {
            block()
        } else {
            ToastUtil.show("未获得存储权限")
        }
    }

    /** See [checkPermissions]. */
    fun requestPermission(activity: FragmentActivity, permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) =
        activity.checkPermissions(permissions, requestCode, onGranted)

    fun storagePermissions(): Array<String> = common.permission.util.storagePermissions

    /** Writes the image at [srcPath] as a PNG at [dstPath] (nothing when it is no image). */
    fun saveImage(srcPath: String, dstPath: String) {
        val bitmap = BitmapFactory.decodeFile(srcPath) ?: return
        FileOutputStream(dstPath).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
