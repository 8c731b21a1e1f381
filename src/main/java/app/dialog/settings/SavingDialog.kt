package app.dialog.settings

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.hzlc.qr.sssewm.R

/**
 * Short "saving" notice shown once a QR code is made. Its [Callback] hears when it shows (the
 * save starts) and when it goes (the bitmap may be freed). A tap, back or a touch outside
 * dismisses it.
 */
class SavingDialog(context: Context) : Dialog(context, R.style.SsyDialog) {

    interface Callback {
        fun onShow()
        fun onRecycle()
    }

    private var callback: Callback? = null

    init {
        val density = context.resources.displayMetrics.density
        val padding = (24 * density).toInt()
        setContentView(TextView(context).apply {
            text = "二维码已生成，正在保存到相册"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.WHITE)
            setTextColor(context.getColor(R.color.color_333333))
            setPadding(padding, padding, padding, padding)
            setOnClickListener { dismiss() }
        })
        setCanceledOnTouchOutside(true)
        setOnShowListener { callback?.onShow() }
        setOnDismissListener { callback?.onRecycle() }
    }

    fun setCallback(cb: Callback) {
        callback = cb
    }
}
