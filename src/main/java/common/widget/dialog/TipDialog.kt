/*
 * Fills a fixed layout once in init, and the click handlers read the listener fields only at click
 * time. So listeners may be set before or after show, and setMessage can change the text later
 * through the kept message view.
 */
package common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.hzlc.qr.sssewm.R

/**
 * Confirm dialog: a title (hidden when empty), a message, an optional cancel button and a confirm
 * button. Either button runs its listener, then dismisses.
 */
class TipDialog(
    context: Context,
    title: String,
    message: String,
    showCancel: Boolean,
    confirmText: String
) : Dialog(context, R.style.SsyDialog) {

    /**
     * Short form: the cancel button is shown and the confirm button gets a fixed label.
     */
    constructor(context: Context, title: String, message: String) : this(context, title, message, true, "确定")

    /**
     * Null means the button only dismisses.
     */
    private var confirmListener: OnDialogClickListener? = null
    private var cancelListener: OnDialogClickListener? = null
    private val tvMessage: TextView

    init {
        // The content must be set before the lookups below, which search this layout.
        setContentView(R.layout.common_dialog_tip)
        findViewById<TextView>(R.id.common_tip_title).apply {
            text = title
            visibility = if (title.isEmpty()) View.GONE else View.VISIBLE
        }
        tvMessage = findViewById(R.id.common_tip_message)
        tvMessage.text = message
        findViewById<TextView>(R.id.common_tip_cancel).apply {
            visibility = if (showCancel) View.VISIBLE else View.GONE
            setOnClickListener {
                cancelListener?.onClick()
                // Dismiss follows the listener, so the listener runs while the dialog is still
                // showing.
                dismiss()
            }
        }
        findViewById<TextView>(R.id.common_tip_confirm).apply {
            text = confirmText
            setOnClickListener {
                confirmListener?.onClick()
                dismiss()
            }
        }
    }

    fun setOnConfirmListener(listener: OnDialogClickListener) {
        confirmListener = listener
    }

    fun setOnCancelClickListener(listener: OnDialogClickListener) {
        cancelListener = listener
    }

    fun setMessage(message: String) {
        tvMessage.text = message
    }

    interface OnDialogClickListener {
        fun onClick()
    }
}
