/*
 * Shows a feedback form where the user picks a category, writes content against a 200-character
 * counter and enters an 11-digit mobile number, then passes a FeedbackBean to FeedbackViewModel
 * for submission. initView wires every view: it reads the jubao_type extra to set the title and
 * the preselected category, then attaches the counter, the category RadioGroup and the submit
 * button. feedbackType is the shared state: the extra and the RadioGroup listener write it, and
 * the submit handler reads it. observeViewModel waits for the view model's result string, shows it
 * and closes the screen, so the form stays open until a result arrives. A contact dialog lets the
 * user copy a fixed string to the clipboard.
 */
package com.app.ui.activity

import android.app.Dialog
import android.text.TextUtils
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.data.bean.FeedbackBean
import com.hzlc.qr.sssewm.R
import com.app.ui.base.BaseActivity
import com.solmevio.viewmodel.FeedbackViewModel

import common.ext.utils.isMobileNumber
import common.base.utils.DeviceUtils
import common.base.utils.AppInfo
import common.base.utils.SpUtils
import common.ui.util.StatusBarUtil
import core.common.util.ToastUtil

import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseActivity<FeedbackViewModel>() {
    /**
     * Category code sent with the feedback. The radio buttons set it to 1, 2, 3 or 99, and it
     * stays 1 until a button is picked or the extra selects 2.
     */
    var feedbackType: Int = 1 // 默认问题类型
    /**
     * Holds the jubao_type extra. It is 0 when the extra is absent, and only the value 11 changes
     * the screen.
     */
    var type: Int = 1
    /**
     * Created on the first showContactDialog call and reused on later calls.
     */
    var dialog: Dialog? = null
    override fun createViewModel(): FeedbackViewModel? {
        // Koin resolves the view model tied to this activity.
        return getViewModel<FeedbackViewModel>()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun onLoadExtras() {

    }

    override fun onPause() {
        super.onPause()
        // Writes the isFirst preference flag each time the screen leaves the foreground, including
        // on the way out after finish.
        SpUtils.put("isFirst", true)
    }

    /**
     * Each call sets the content view again on the cached Dialog and binds both buttons anew, so
     * the handlers always target the views just inflated.
     */
    fun showContactDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.SsyDialog)
        }

        dialog!!.setContentView(R.layout.dialog_lxkf)

        dialog!!.findViewById<View>(R.id.iv_close).setOnClickListener(View.OnClickListener {
            dialog!!.dismiss()
        })
        // Copy puts the fixed string on the primary clip as plain text and confirms with a toast,
        // leaving the dialog open.
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener {
            val clipboardManager =
                this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            //创建剪贴数据集
            val clipData: ClipData = ClipData.newPlainText("Label", "123456789")
            //向剪贴板设置剪贴数据集
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT)
                .show()
        }
        // The dialog can also be closed by tapping outside it, besides the close icon.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()

    }

    /**
     * Order matters here. The complaint-mode preselection runs before the RadioGroup listener is
     * attached, so setChecked on rb_ts does not reach that listener, and feedbackType and the
     * button colors must be set by hand.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // Sets two more preference flags on every creation, separate from the isFirst flag written
        // in onPause.
        SpUtils.put("isFirst1", true)
        SpUtils.put("isFirst3", true)
        val rl_top: RelativeLayout = findViewById(R.id.rl_top)
        StatusBarUtil.setTitleBarPadding(this, rl_top)


        StatusBarUtil.setDarkFont(this, false)
        val iv_back: ImageView = findViewById(R.id.iv_back)
        iv_back.setOnClickListener {
            finish()
        }
        if (intent != null) {
            // getIntExtra falls back to 0, so a launch without the extra shows the default title
            // and keeps feedbackType at 1.
            type = intent.getIntExtra("jubao_type", 0)
            // Value 11 opens the complaint variant: rb_ts is checked, feedbackType becomes 2, and
            // only rb_ts is painted black, matching the rb_ts branch of the listener below.
            if (type == 11) {
                var tv_title: TextView = findViewById(R.id.tv_title)
                tv_title.setText("投诉举报")
                feedbackType = 2
                findViewById<RadioButton>(R.id.rb_ts).setChecked(true)
                var rb_jy: RadioButton = findViewById(R.id.rb_jy)
                rb_jy.setTextColor(resources.getColor(R.color.color_333333))
                var rb_ts: RadioButton = findViewById(R.id.rb_ts)
                rb_ts.setTextColor(resources.getColor(R.color.black))
                var rb_gz: RadioButton = findViewById(R.id.rb_gz)
                rb_gz.setTextColor(resources.getColor(R.color.color_333333))
                var rb_qt: RadioButton = findViewById(R.id.rb_qt)
                rb_qt.setTextColor(resources.getColor(R.color.color_333333))
            } else {
                var tv_title: TextView = findViewById(R.id.tv_title)
                tv_title.setText("意见反馈")
            }

        }

        // 字数限制与显示
        var et_idea: EditText? = findViewById(R.id.et_idea)
        et_idea!!
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                // Reads the field by id rather than through s. Once the text reaches 200
                // characters, counting spaces, the toast repeats on every further change.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    //限制最大输入字数
                    if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                        ToastUtil.show("已达到最大输入限制")
                    }
                    // The counter shows the trimmed length, so " ab " shows 2/200 and only spaces 0/200.
                    findViewById<TextView>(R.id.tv_number).text =
                        "${findViewById<EditText>(R.id.et_idea).text.toString().trim().length}/200"
                }

                override fun afterTextChanged(s: Editable) {}
            })
        var et_phone: EditText? = findViewById(R.id.et_phone)
        // This watcher does nothing, so the phone number is checked only when submit is tapped.
        et_phone!!
        .addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {}
        })
        var rg_feedback: RadioGroup = findViewById(R.id.rg_feedback)
        // Each branch sets the category code, paints the checked button black and paints the other
        // three color_333333. A new button needs its own branch, or its code and colors never
        // update.
        rg_feedback.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_jy -> {
                    feedbackType = 1
                    var rb_jy: RadioButton = findViewById(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.black))
                    var rb_ts: RadioButton = findViewById(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_gz: RadioButton = findViewById(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_qt: RadioButton = findViewById(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_333333))
                }

                R.id.rb_ts -> {
                    feedbackType = 2
                    var rb_jy: RadioButton = findViewById(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_ts: RadioButton = findViewById(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.black))
                    var rb_gz: RadioButton = findViewById(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_qt: RadioButton = findViewById(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_333333))
                }

                R.id.rb_gz -> {
                    feedbackType = 3
                    var rb_jy: RadioButton = findViewById(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_ts: RadioButton = findViewById(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_gz: RadioButton = findViewById(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.black))
                    var rb_qt: RadioButton = findViewById(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.color_333333))
                }

                R.id.rb_qt -> {
                    // rb_qt maps to 99 rather than 4, so code that reads feedbackType cannot
                    // assume the codes run in sequence.
                    feedbackType = 99
                    var rb_jy: RadioButton = findViewById(R.id.rb_jy)
                    rb_jy.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_ts: RadioButton = findViewById(R.id.rb_ts)
                    rb_ts.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_gz: RadioButton = findViewById(R.id.rb_gz)
                    rb_gz.setTextColor(resources.getColor(R.color.color_333333))
                    var rb_qt: RadioButton = findViewById(R.id.rb_qt)
                    rb_qt.setTextColor(resources.getColor(R.color.black))
                }
            }
        }


        val iv_close: ImageView = findViewById(R.id.iv_back)
        iv_close.setOnClickListener { finish() }

        val tv_commit: TextView = findViewById(R.id.tv_commit)
        // The phone check runs first. The raw text must be exactly 11 characters and pass
        // isMobileNumber, so a 10-digit entry or an entry with a trailing space is rejected before
        // the content is checked.
        tv_commit.setOnClickListener { v: View? ->
            //判空
            if (findViewById<EditText>(R.id.et_phone).text.toString().count() != 11 ||
                !findViewById<EditText>(R.id.et_phone)
                    .text.toString()
                    .isMobileNumber()
            ) {
                ToastUtil.show("请输入正确的手机号码")
                return@setOnClickListener
            }
            // trim { it <= ' ' } strips spaces and control characters, so content made only of a
            // newline and spaces counts as empty and blocks submission.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) ||
                TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) ||
                findViewById<EditText>(R.id.et_phone).text.toString().count() != 11
            ) {
                ToastUtil.show("反馈内容或者联系人不能为空")
                return@setOnClickListener
            }
            // The bean carries a fixed app source, the version name, the device id, the trimmed
            // content and phone, and the current feedbackType.
            val feedbackBean = FeedbackBean()
            feedbackBean.setAppSource("sssewm")
            feedbackBean.setAppVersion(AppInfo.getVersionName())
            feedbackBean.setDeviceId(DeviceUtils.getDeviceId())
            feedbackBean.setContent(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
            feedbackBean.setContactInformation(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
            feedbackBean.setFeedbackType(feedbackType)
            // Submission continues asynchronously from here, and the screen closes only when
            // observeViewModel receives the result string.
            viewModel.submitFeedback(feedbackBean)
        }
        val tv_lxkf: TextView = findViewById(R.id.tv_lxkf)
        tv_lxkf.setOnClickListener {
            showContactDialog()

        }
    }

    override fun observeViewModel() {
        // Every emitted string, whatever its text, is shown as a toast and then ends the activity.
        viewModel.getFeedbackResult().observe(this) { s: String ->
            ToastUtil.show(s)
            finish()
        }
    }
}
