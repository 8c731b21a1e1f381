/*
 * Shows the outcome of a scan, chosen by the "scan_type" extra of the launching Intent: "url",
 * "txt" or "wifi" makes one panel visible and fills it from further extras, with buttons that copy
 * to the clipboard or, for a URL, open it with ACTION_VIEW. A text result with "isBar" set is
 * treated as a barcode, and queryBarData looks up product details over the network on the IO
 * dispatcher, then fills the views on the main thread. The lookup needs an "appkey" in SpStore.
 * When it is missing, fetchAppKey gets one through a KeyInfro callback, stores it, and calls
 * queryBarData again with the same "scan_content".
 */
package com.quanenex.scanner

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.imageview.ShapeableImageView
import com.hzlc.qr.sssewm.R
import com.quanenex.scanner.base.BaseActivity2
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.common.network.NetworkUtils
import common.util.core.SpStore
import common.util.core.ToastUtils
import common.util.core.ViewClickHelper
import common.util.core.TitleBarHelper
import common.net.core.ApiManager

/**
 * Overrides the layout id and the two setup hooks of BaseActivity2 and keeps no fields, so every
 * value is read again from the Intent or SpStore when it is needed.
 */
class ScanResultActivity : BaseActivity2() {

    override fun getLayoutId(): Int = R.layout.activity_scan_result

    override fun initView(savedInstanceState: Bundle?) {
        val ry_title = findViewById<RelativeLayout>(R.id.ry_title)
        TitleBarHelper.setupTitleBar(this, ry_title)
        val iv_back = findViewById<ImageView>(R.id.ivBack)
        iv_back.setOnClickListener { onBackClick(it) }
        // A null or unknown type matches no branch, so no panel is made visible and the panels
        // keep their layout visibility.
        val scan_type = intent.getStringExtra("scan_type")
        when (scan_type) {
            "url" -> {
                findViewById<LinearLayout>(R.id.ly_url).setVisibility(View.VISIBLE)
                // Both click listeners below capture this value, so copy and open act on the
                // string read once here.
                val scan_content = intent.getStringExtra("scan_content")
                findViewById<TextView>(R.id.tv_url).setText("网址：${scan_content}")
                val tv_copy_url = findViewById<TextView>(R.id.tv_copy_url)
                ViewClickHelper.setOnClick(tv_copy_url, object : ViewClickHelper.OnClickListener {
                    override fun onClick() {
                        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val cd = ClipData.newPlainText("url", scan_content)
                        clipboardManager.setPrimaryClip(cd)
                        ToastUtils.show("复制成功")
                    }
                })
                val tv_open_url = findViewById<TextView>(R.id.tv_open_url)
                ViewClickHelper.setOnClick(tv_open_url, object : ViewClickHelper.OnClickListener {
                    override fun onClick() {
                        // Text that is not a usable link can leave no app able to handle
                        // ACTION_VIEW, and startActivity then throws; the catch turns that into a
                        // toast instead of a crash.
                        try {
                            // This local shadows the activity's own intent property inside the
                            // listener.
                            val intent = Intent()
                            intent.setAction(Intent.ACTION_VIEW)
                            intent.setData(Uri.parse(scan_content))
                            startActivity(intent)
                        } catch (e: Exception) {
                            Toast.makeText(this@ScanResultActivity, "打开链接失败", Toast.LENGTH_SHORT)
                                .show()
                        }
                    }
                })
            }

            "txt" -> {
                val scan_content = intent.getStringExtra("scan_content")
                // When the extra is absent, the default of false shows the plain-text panel.
                val isBar = intent.getBooleanExtra("isBar", false)
                if (isBar) {
                    findViewById<TextView>(R.id.tv_title).setText("条形码内容")
                    findViewById<LinearLayout>(R.id.ly_bar).setVisibility(View.VISIBLE)
                    // 查询条形码数据
                    queryBarData(scan_content)
                } else {
                    findViewById<LinearLayout>(R.id.ly_txt).setVisibility(View.VISIBLE)
                    findViewById<TextView>(R.id.tv_txt).setText("内容：${scan_content}")
                    val tv_copy_txt = findViewById<TextView>(R.id.tv_copy_txt)
                    ViewClickHelper.setOnClick(tv_copy_txt, object : ViewClickHelper.OnClickListener {
                        override fun onClick() {
                            val clipboardManager =
                                getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                            val cd = ClipData.newPlainText("txt", scan_content)
                            clipboardManager.setPrimaryClip(cd)
                            ToastUtils.show("复制成功")
                        }
                    })
                }

            }

            "wifi" -> {
                // The password is read once and used both for the display and for the copy button.
                val password = intent.getStringExtra("password")
                findViewById<LinearLayout>(R.id.ly_wifi).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_wifi_name).setText(
                    "名称：${
                        intent.getStringExtra(
                            "ssid"
                        )
                    }"
                )
                findViewById<TextView>(R.id.tv_wifi_password).setText("密码：${password}")
                findViewById<TextView>(R.id.tv_wifi_way).setText(
                    "加密方式：${
                        intent.getStringExtra(
                            "type"
                        )
                    }"
                )
                val iv_copy_password = findViewById<TextView>(R.id.iv_copy_password)
                ViewClickHelper.setOnClick(iv_copy_password, object : ViewClickHelper.OnClickListener {
                    override fun onClick() {
                        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val cd = ClipData.newPlainText("wifi密码", password)
                        clipboardManager.setPrimaryClip(cd)
                        ToastUtils.show("复制成功")
                    }
                })
            }
        }

    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {
    }

    /**
     * The checks run in order: network, then key, then barcode. With no stored key and an empty
     * barcode, the key is fetched first, and only the rerun from the callback shows the "barcode
     * does not exist" toast.
     */
    fun queryBarData(barNum: String?) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.show("当前网络错误，请检查网络")
            return
        }
        // This value is only tested for presence; the request reads SpStore again.
        val appKey = SpStore.get("appkey")
        if (appKey.isNullOrEmpty()) {
            fetchAppKey()
            return
        }
        if (barNum.isNullOrEmpty()){
            ToastUtils.show("该条形码不存在，请重新扫码")
            return
        }
        // Launching in lifecycleScope cancels the request when the activity is destroyed, and
        // Dispatchers.IO keeps the network call off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A new service object is built for each query.
                val api = ApiManager(2).apiService()
                // The !! assertion holds because the method returns earlier when barNum is null or
                // empty.
                val queryResponse = api.queryBarCode(
                    appkey = SpStore.get("appkey"),
                    barcode = barNum!!
                )
                val result = queryResponse.result
                // 界面更新需在主线程执行
                withContext(Dispatchers.Main) {
                    // Fields are filled only when status is 0 and result is non-null. Otherwise
                    // the views keep their layout values; a failed request is reported below.
                    if (queryResponse.status == 0 && result != null) {
                        // Each field falls back to "无" when it is null or empty, so a null price
                        // shows as "价格：无".
                        findViewById<TextView>(R.id.tv_name).setText("商品/品名：${if (result.brand.isNullOrEmpty()) "无" else result.brand}")
                        findViewById<TextView>(R.id.tv_brand).setText("商品名称：${if (result.name.isNullOrEmpty()) "无" else result.name}")
                        findViewById<TextView>(R.id.tv_company).setText("厂商：${if (result.company.isNullOrEmpty()) "无" else result.company}")
                        findViewById<TextView>(R.id.tv_price).setText("价格：${if (result.price.isNullOrEmpty()) "无" else result.price}")
                        findViewById<TextView>(R.id.tv_type).setText("规格：${if (result.type.isNullOrEmpty()) "无" else result.type}")
                        findViewById<TextView>(R.id.tv_bar).setText("条形码：${if (result.barcode.isNullOrEmpty()) "无" else result.barcode}")
                        findViewById<TextView>(R.id.unspsc).setText("UNSPSC分类：${if (result.unspsc.isNullOrEmpty()) "无" else result.unspsc}")
                        findViewById<TextView>(R.id.tv_origincountry).setText("原产国：${if (result.origincountry.isNullOrEmpty()) "无" else result.origincountry}")
                        findViewById<TextView>(R.id.tv_packagetype).setText("包装类型：${if (result.packagetype.isNullOrEmpty()) "无" else result.packagetype} ")
                        // Using the same drawable for placeholder and error means a null or
                        // unloadable pic still ends on the default image.
                        val options = RequestOptions()
                            .placeholder(R.mipmap.icon_good_defalut) // 加载中显示
                            .error(R.mipmap.icon_good_defalut)       // 加载失败显示
                        // Glide.with(activity) ties the load to the activity's lifecycle.
                        Glide.with(this@ScanResultActivity)
                            .load(result.pic)
                            .apply(options)
                            .into(findViewById<ShapeableImageView>(R.id.iv_good))
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown by the request or the view updates ends up here, and the
                // toast is shown on the main thread.
                withContext(Dispatchers.Main) { ToastUtils.show("查询失败，请检查网络") }
            }
        }
    }

    /**
     * The callback saves whatever key it receives and reruns the query, reading "scan_content"
     * from the Intent again rather than taking it as a parameter.
     */
    fun fetchAppKey() {
        KeyInfro.getAcccount("APP_ID_PLACEHOLDER", false, "ACCOUNT_ID_PLACEHOLDER", object : AccountCallBack {
            override fun jishuInfro(key: String?) {
                // 保存AppKey
                SpStore.put("appkey", key)
                // 重新执行查询
                val scan_content = intent.getStringExtra("scan_content")
                queryBarData(scan_content)
            }
        })
    }

    /**
     * The view argument is not used; the back icon only finishes the activity.
     */
    private fun onBackClick(it: View?) {
        finish()
    }
}
