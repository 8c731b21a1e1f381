/*
 * Shows a progress dialog with a 0.8 dim amount whose look is chosen by type. Other type values
 * keep the inflated layout with its bar, count text and close button. Type 1 leaves only the
 * spinner. Types 2 and 3 show the spinner and bar with a tip on a transparent background, and type
 * 3 also sets its own tip text. Callers push progress through updateProgress, which writes the bar
 * and an "index/total" label.
 */
package com.caltarex.filesave

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.hzlc.qr.sssewm.R

class ScanProgressDialog(private val tcontext: Context? = null, val type: Int = 0) : CachedViewDialogFragment() {
    override val layoutId: Int
        get() = R.layout.dialog_scan_progress
    override val dimAmount: Float
        get() = 0.8f

    /**
     * Example: updateProgress(3, 10) sets max 10, progress 3 and the text "3/10". Types 2 and 3
     * still set the text even though it is hidden.
     */
    fun updateProgress(currentIndex: Int, total: Int) {
        // Skipped while the dialog has no view yet
        if (view?.findViewById<ProgressBar>(R.id.scan_progressbar) != null) {
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).max = total
            requireView().findViewById<ProgressBar>(R.id.scan_progressbar).progress = currentIndex
            requireView().findViewById<TextView>(R.id.tv_current_progress).text = "${currentIndex}/${total}"
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // A type other than 1, 2 or 3, including the default 0, keeps the layout as inflated.
        when (type) {
            // Hides the bar, the count and the close button, leaving only the spinner.
            1 -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            }
            2, 3 -> {
                requireView().findViewById<ProgressBar>(R.id.progressBar_cirle).visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.scan_progressbar).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_current_progress).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tv_tip).visibility = View.VISIBLE
                // Type 2 keeps the tip text that comes from the layout.
                if (type == 3) {
                    requireView().findViewById<TextView>(R.id.tv_tip).text = "图片格式转化中.."
                }
                requireView().findViewById<LinearLayout>(R.id.ly_content).setBackgroundColor(resources.getColor(R.color.transparent))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
