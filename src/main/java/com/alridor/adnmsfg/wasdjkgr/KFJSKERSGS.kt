package com.alridor.adnmsfg.wasdjkgr

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alridor.adnmsfg.bajsdhjae.BaseActivity2
import com.hzlc.qr.sssewm.R
import common.ui.util.StatusBarUtil

/**
 * In-app web page (user agreement, privacy policy, …): shows the "title" extra and loads the
 * "url" extra; links open in the same page and back steps through its history first.
 */
open class KFJSKERSGS : BaseActivity2() {
    /** The "type" extra: which page the caller asked for (0 when not given). */
    var type = 0
    lateinit var webView: WebView

    override fun getLayoutId(): Int = R.layout.common_activity_web

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 0)
        StatusBarUtil.setTitleBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setDarkFont(this, true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
