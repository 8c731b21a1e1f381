/*
 * Builds the rename dialog from docs_dialog_rename when the dialog is created. On confirm it
 * reports the trimmed text to the listener and closes; cancel only closes the dialog.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.hzlc.qr.sssewm.R

/** Asks for a new name: [title] on top, the field seeded with [current], [button] confirms. */
class RenameDialog(
    activity: FragmentActivity,
    private val title: String,
    private val button: String,
    private val current: String
) : Dialog(activity, R.style.SsyDialog) {

    /**
     * Must be set before the confirm tap; while it is null, confirm only dismisses the dialog.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.docs_dialog_rename)
        findViewById<TextView>(R.id.tv_title).text = title
        val name = findViewById<EditText>(R.id.et_name)
        name.setText(current)
        // Places the cursor after the seeded name.
        name.setSelection(current.length)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).apply {
            text = button
            setOnClickListener {
                // The result is trimmed and may be empty. The dialog closes only after the
                // listener has run.
                listener?.onResult(name.text.toString().trim())
                dismiss()
            }
        }
    }

    interface Listener {
        fun onResult(content: String)
    }
}
