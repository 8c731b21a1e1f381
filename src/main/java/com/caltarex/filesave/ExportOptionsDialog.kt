/*
 * Shows an export dialog that reports the user's choice to a ResultListener as an index plus text.
 * Tapping the tv_pdf or tv_photo tab swaps which save button is visible and moves the highlight
 * background to the tapped tab. tv_save_ben sends 0, tv_save_album sends 1 and tv_more sends 2,
 * and each then dismisses. Tapping the title opens a RenameDialog. Its result replaces the shown
 * title and the title field, and is reported as index 3 with the new text. All handlers are bound
 * from initView, because each one goes through requireView and needs the inflated view.
 */
package com.caltarex.filesave

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.dialog.RenameDialog
import com.baidu.ocr.ui.R as BaiduR
import com.hzlc.qr.sssewm.R

/**
 * title is shown in tv_title and is overwritten whenever a rename is applied.
 */
class ExportOptionsDialog(mContext: Context? = null, var title: String = "") : CachedViewDialogFragment() {
    override val layoutId: Int
        get() = R.layout.dialog_export_options
    /**
     * Gets (index, text). The text is empty for indices 0 to 2. When this is null, buttons still
     * dismiss, but a rename is dropped.
     */
    var listener: ResultListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initClickListeners()
    }

    @SuppressLint("ResourceType")
    fun initClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        requireView().findViewById<TextView>(R.id.tv_pdf).setOnClickListener {
            // After either tab is tapped, only the save button for that tab stays visible. The
            // photo handler below does the mirror case.
            requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundResource(BaiduR.drawable.shape_fff_8)
            requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundColor(resources.getColor(R.color.transparent))
        }
        requireView().findViewById<TextView>(R.id.tv_photo).setOnClickListener {
            requireView().findViewById<TextView>(R.id.tv_save_album).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_save_ben).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_photo).setBackgroundResource(BaiduR.drawable.shape_fff_8)
            requireView().findViewById<TextView>(R.id.tv_pdf).setBackgroundColor(resources.getColor(R.color.transparent))
        }
        requireView().findViewById<TextView>(R.id.tv_save_ben).setOnClickListener {
            listener?.onResult(0, "")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_save_album).setOnClickListener {
            listener?.onResult(1, "")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener {
            listener?.onResult(2, "")
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_title).setOnClickListener {
            val dialog = RenameDialog(requireActivity(), "重命名", "重命名", title)
            dialog.setListener(object : RenameDialog.Listener {
                override fun onResult(content: String) {
                    // Without a listener, neither the shown title nor the title field changes.
                    if (listener != null) {
                        requireView().findViewById<TextView>(R.id.tv_title).text = content
                        title = content
                        listener?.onResult(3, content)
                    }
                }
            })
            dialog.show()
        }
    }


    /**
     * Declared as a fun interface so callers can assign a lambda.
     */
    fun interface ResultListener {
        fun onResult(index: Int, str: String)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
