/*
 * Builds send intents for plain text or picture files and opens them through the system chooser.
 * Files are turned into content URIs from the app's FileProvider, whose authority is the package
 * name plus ".fileprovider", and the receiving app is granted read access to them.
 */
package app.common.utils.share

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** The system share sheet; [app.config.common.core.PhotoShare] shares files through it. */
object ShareUtil {
    fun share(activity: Activity, text: String) {
        send(activity, Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))
    }

    /** Shares one picture ([Intent.ACTION_SEND]) or several ([Intent.ACTION_SEND_MULTIPLE]). */
    fun shareFiles(activity: Activity, files: List<File>) {
        val uris = ArrayList(files.map { uriOf(activity, it) })
        // Exactly one file uses ACTION_SEND with a single stream; zero or several files take
        // ACTION_SEND_MULTIPLE with the whole list.
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        send(activity, intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
    }

    private fun uriOf(activity: Activity, file: File): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)

    private fun send(activity: Activity, intent: Intent) {
        activity.startActivity(Intent.createChooser(intent, "分享"))
    }
}
