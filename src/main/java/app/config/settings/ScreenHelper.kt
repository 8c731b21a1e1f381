package app.config.settings

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.helper.common.DetailScreenHelper
import common.permission.util.checkPermissions
import common.ui.util.ClickUtil
import java.io.File
import kotlin.concurrent.thread

/** Small helpers of the camera, album and text-result screens. */
object ScreenHelper {
    /** See [checkPermissions]. */
    fun requestPermissions(activity: FragmentActivity, permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) =
        activity.checkPermissions(permissions, requestCode, onGranted)

    fun storagePermissions(): Array<String> = common.permission.util.storagePermissions

    /** Runs [onGranted] once the album (storage) permission is held. */
    fun checkPermission(activity: FragmentActivity, onGranted: () -> Unit) =
        requestPermissions(activity, storagePermissions(), 2, onGranted)

    /** Ad stand-in, see [app.helper.common.DetailScreenHelper.setupContainer]. */
    fun attachContainer(activity: Activity, container: FrameLayout) =
        DetailScreenHelper.setupContainer(activity, container)

    fun copyFile(src: String, dst: String) {
        File(src).copyTo(File(dst), overwrite = true)
    }

    /** Runs [block] on a worker thread. */
    fun runInBackground(activity: Activity, block: () -> Unit) {
        thread(name = activity.localClassName) { block() }
    }

    /** Debounced click, see [ClickUtil]. */
    fun setClickListener(view: View, listener: OnClickListener) =
        ClickUtil.setOnSingleClickListener(view) { listener.onClick() }

    interface OnClickListener {
        fun onClick()
    }

    /** Runs [block]. */
    fun checkAndRun(activity: Activity, block: () -> Unit) = block()

    /** As [checkAndRun], but a repeat within [ClickUtil.INTERVAL] is ignored. */
    fun checkAndRunOnce(activity: Activity, block: () -> Unit) {
        if (ClickUtil.pass(activity)) block()
    }

    /** Spaces the "hidden" icon from its label. */
    fun applyHiddenStyle(textView: TextView) {
        textView.compoundDrawablePadding = (4 * textView.resources.displayMetrics.density).toInt()
    }
}
