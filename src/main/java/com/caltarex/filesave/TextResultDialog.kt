/*
 * Shows a dialog for viewing and editing a list of recognized text results one page at a time,
 * with copy, share, complete and paging controls. setupListeners, called from initView, fills the
 * editor with the page at the 1-based currentIndex and wires the buttons. Next and previous move
 * that index, rewrite the counter and text, then call updateNavigation to set the arrows. A text
 * watcher writes each edit back into the results list, so the list holds the edited text. Button
 * presses reach the listener as integer codes.
 */
package com.caltarex.filesave

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ocr.bean.WordsResultBean
import com.hzlc.qr.sssewm.R

import app.config.settings.ScreenHelper
import app.base.toast.ToastUtil
import app.common.utils.share.ShareUtil

class TextResultDialog constructor(activity: Activity? = null, private var results: MutableList<WordsResultBean>? = null) : CachedViewDialogFragment() {
    /**
     * The constructor argument is used when given; otherwise the host activity is resolved lazily
     * on first use, so it must not be read before the fragment is attached.
     */
    private val activity: Activity by lazy { activity ?: requireActivity() }

    /**
     * 1-based page number: the shown entry is results[currentIndex - 1], so the first page is 1
     * and the last equals results.size.
     */
    private var currentIndex = 1
    /**
     * Receives codes 0 for back, 1 for complete, 3 for previous and 4 for next.
     */
    var listener: ResultListener? = null

    override val layoutId: Int get() = R.layout.dialog_text_result


    fun onCopyClick(view: View) {
        ScreenHelper.checkAndRun(activity) {
            val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Copies the editor's current text trimmed of surrounding whitespace, so edits made in
            // the dialog are what reach the clipboard.
            val clipData = ClipData.newPlainText("文字识别", requireView().findViewById<EditText>(R.id.et_content).getText().toString().trim())
            clipboardManager.setPrimaryClip(clipData)
            ToastUtil.showToast("复制成功")
        }
    }
    /**
     * 分享
     */
    fun onShareClick(view: View?) {
        ScreenHelper.checkAndRun(activity) { ShareUtil.share(activity, requireView().findViewById<EditText>(R.id.et_content).getText().toString().trim()) }
    }

    fun onCompleteClick(view: View) {
        // Completion goes through checkAndRunOnce and dismisses only when a listener is set;
        // without one the press does nothing.
        ScreenHelper.checkAndRunOnce(activity) {
            listener?.let {
                it.onResult(1)
                dismiss()
            }
        }
    }

    fun onBackClick(view: View?) {
        // Back only reports code 0; closing the dialog is left to the listener.
        listener?.onResult(0)
    }

    fun onNextClick(view: View?) {
        // Example: with 3 results on page 1, this moves to page 2, shows "2/3" and the second
        // entry's words. The setText call fires the text watcher, which writes those words back,
        // trimmed, into the same entry.
        currentIndex++
        requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results!!.size}"
        requireView().findViewById<EditText>(R.id.et_content).setText(results!![currentIndex - 1].words)
        updateNavigation()
        listener?.onResult(4)
    }

    fun onPrevClick(view: View?) {
        // Mirror of onNextClick, one page back, reporting code 3.
        currentIndex--
        requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${results!!.size}"
        requireView().findViewById<EditText>(R.id.et_content).setText(results!![currentIndex - 1].words)
        updateNavigation()
        listener?.onResult(3)
    }

    fun onToggleContentClick(view: View?) {
        val checkPhoto = requireView().findViewById<TextView>(R.id.tv_check_photo)
        // The selected state is the toggle flag: selected hides the content panel and shows the
        // hide label, unselected shows the panel again.
        checkPhoto.isSelected = !checkPhoto.isSelected
        if (checkPhoto.isSelected) {
            val drawableHide = resources.getDrawable(R.mipmap.icon_hide_photo)
            checkPhoto.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableHide,null)
            checkPhoto.text = "隐藏图片"
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.GONE
            ScreenHelper.applyHiddenStyle(checkPhoto)
        } else {
            val drawableShow = resources.getDrawable(R.mipmap.icon_check_photo);
            checkPhoto.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableShow,null)
            checkPhoto.text = "校验图片"
            requireView().findViewById<LinearLayout>(R.id.ly_content).visibility = View.VISIBLE
        }
    }
    fun updateNavigation() {
        // Page 1 is matched before the last page, so when there is only one result the first
        // branch is taken.
        when (currentIndex) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = false
                requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.icon_prev_disabled)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.icon_next)
            }
            results!!.size -> {
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.icon_prev)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = false
                requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.icon_next_disabled)
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.iv_back_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_back_photo).setImageResource(R.mipmap.icon_prev)
                requireView().findViewById<ImageView>(R.id.iv_next_photo).isEnabled = true
                requireView().findViewById<ImageView>(R.id.iv_next_photo).setImageResource(R.mipmap.icon_next)
            }
        }
    }
    override fun initView(view: View, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // setupListeners looks up every view through requireView, so it depends on the fragment's
        // view already existing here.
        setupListeners()
    }

    @SuppressLint("SuspiciousIndentation")
    fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this::onBackClick);
        // Without results only back, copy, share and complete are wired; the counter, arrows and
        // content toggle stay unbound.
        results?.let {
            requireView().findViewById<EditText>(R.id.et_content).setText(it[currentIndex - 1].words)
            // The page selector is made visible only for two or more results; otherwise it keeps
            // its layout visibility.
            if (it.size > 1) {
                requireView().findViewById<LinearLayout>(R.id.ly_selector_index).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_photo_number).text = "$currentIndex/${it.size}"
            }
            requireView().findViewById<TextView>(R.id.tv_photo_number).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_check_photo).setOnClickListener(this::onToggleContentClick)
            requireView().findViewById<ImageView>(R.id.iv_back_photo).setOnClickListener(this::onPrevClick)
            requireView().findViewById<ImageView>(R.id.iv_next_photo).setOnClickListener(this::onNextClick)
            updateNavigation()

        }
        requireView().findViewById<TextView>(R.id.tv_copy).setOnClickListener(this::onCopyClick)
        requireView().findViewById<TextView>(R.id.tv_share).setOnClickListener(this::onShareClick)
        requireView().findViewById<LinearLayout>(R.id.ly_complte).setOnClickListener(this::onCompleteClick)
        // Registered after the first page's setText above, so loading that page does not fire it;
        // later setText calls from paging do.
        requireView().findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Saves each edit, trimmed, into the entry for the current page, so paging away
                // and back shows the edited text.
                results!![currentIndex - 1].words = s.toString().trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    public interface ResultListener {
        /**
         * i is one of the codes listed at the listener field.
         */
        fun onResult(i: Int)
    }
}
