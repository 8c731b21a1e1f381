/*
 * Shows a dialog whose layout holds one text view filled from a string resource. onCreateView
 * inflates the layout, and onViewCreated, which runs after it, sets the text.
 */
package com.alridor.adnmsfg

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.hzlc.qr.sssewm.R

/**
 * 提示信息对话框
 */
class MessageDialogFragment : DialogFragment() {


    private var messageResId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局文件
        return inflater.inflate(R.layout.fragment_message_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取提示文本控件
        val tvMessage = requireView().findViewById<TextView>(R.id.tvMessage)

        // 设置提示内容
        tvMessage.text = getString(messageResId ?: R.string.message_default)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
