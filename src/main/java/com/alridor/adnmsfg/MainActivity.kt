/*
 * Hosts two tab fragments in one container and switches them with one fragment transaction per
 * tap, which hides every tracked fragment before adding or showing the chosen one. initData reuses
 * fragments the fragment manager restored, creates the first if missing, shows it through
 * showDefaultTab and then wires the tab and scan clicks. Each tab LinearLayout's selected flag
 * records which tab is active, and the click handlers read it to ignore repeat taps. Leaving takes
 * two back presses within two seconds.
 */
package com.alridor.adnmsfg

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import app.permission.settings.cameraPermissions
import app.permission.settings.requestPermission
import app.view.settings.ClickHelper

import com.gyf.immersionbar.ImmersionBar
import com.hzlc.qr.sssewm.R
import com.alridor.adnmsfg.bajsdhjae.BaseActivity2
import com.alridor.adnmsfg.hodkelg.FirstTabFragment
import com.alridor.adnmsfg.hodkelg.MerchantInfoFragment
import com.quanenex.scanner.ScanActivity

/**
 * 主页aCTIVITY
 */
class MainActivity : BaseActivity2() {
    /**
     * Any callbacks or messages posted to this handler are dropped in onDestroy.
     */
    private val handler = Handler()
    //页面一的fragment
    private var fragmentOne: FirstTabFragment? = null

    //页面二的fragment
    private var fragmentTwo: MerchantInfoFragment? = null

    /**
     * Starts at 0, so the first back press always shows the toast, because the current time is far
     * more than 2000 ms past zero.
     */
    private var lastBackPressTime: Long = 0 // 记录上次按返回键的时间
    private var lastPosition // 随实例状态保存和恢复的tab位置
            = 0




    override fun onResume() {
        super.onResume()
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // The test is strictly greater. With the last press at 10000 ms, a press at 11500 ms (gap
        // 1500) finishes, and so does a gap of exactly 2000, while a gap of 2500 shows the toast
        // again and restarts the window.
        if (currentTime - lastBackPressTime > 2000) { // 两秒内无操作则提示
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else { // 连续按两次退出
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes all pending callbacks and messages, so none run after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // getInt returns 0 when the key is absent, which matches the field's initial value.
        lastPosition = savedInstanceState.getInt("last_position")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("last_position", lastPosition)
    }

    //隐藏fragment
    fun hideFragments(transaction: FragmentTransaction) {
        // Both hides go into the caller's transaction, so they take effect together with the add
        // or show that it also queues, when it commits.
        if (fragmentOne != null) {
            transaction.hide(fragmentOne!!)
        }
        if (fragmentTwo != null) {
            transaction.hide(fragmentTwo!!)
        }
    }

    //显示初始tab
    fun showDefaultTab() {
        // Sets dark status-bar text, then adds or reshows fragmentOne and marks tab one selected,
        // so a later tap on tab one returns early.
        val im = ImmersionBar.with(this)
        //状态栏字体是深色，不写默认为亮色
        im.statusBarDarkFont(true).init()
        val transaction = supportFragmentManager.beginTransaction()
        // This needs fragmentOne to be non-null; initData creates it, or takes the one the fragment
        // manager restored, before calling this. A restored one is only shown again.
        if (fragmentOne!!.isAdded) transaction.show(fragmentOne!!).commit() else transaction.add(R.id.fl_content, fragmentOne!!).commit()
        findViewById<TextView>(R.id.tv_one)
            .setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_selected)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    //当按钮切换时调
    fun resetTabs() {
        // Clears both tabs' selected state, colors and icons, so the caller only has to mark the
        // tab it selects.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_unselected))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_unselected))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_unselected)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_two_unselected)
    }

    public override fun initViews() {}
    override fun initData(savedInstanceState: Bundle?) {
        // Looking fragments up by type reuses any the fragment manager restored after recreation,
        // so a second instance is not added to fl_content. firstOrNull gives null when none
        // exists.
        fragmentOne = supportFragmentManager.fragments.filterIsInstance<FirstTabFragment>().firstOrNull()
        fragmentTwo = supportFragmentManager.fragments.filterIsInstance<MerchantInfoFragment>().firstOrNull()
        if (fragmentOne == null) {
            fragmentOne = FirstTabFragment()
        }
        showDefaultTab()
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { onTabOneClick(it) }
        // 扫码入口：权限通过后打开扫码页面
        ClickHelper.bindScanClick(
            findViewById<LinearLayout>(R.id.rl_scan),
            object : ClickHelper.OnScanClickListener {
                override fun onScanClick() {
                    requestPermission(this@MainActivity, cameraPermissions(), 1, 0) {
                        startActivity(Intent(this@MainActivity, ScanActivity::class.java))
                    }
                }
            })
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { onTabTwoClick(it) }
    }

    fun onTabOneClick(view: View?) {
        // Tapping the already selected tab does nothing, and no transaction is begun.
        if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
            return
        }
        // Within the transaction, every existing fragment is hidden and then this one is added or
        // shown. After commit fragmentOne is visible and fragmentTwo, if present, is hidden.
        val transaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideFragments(transaction)
        if (fragmentOne == null) {
            fragmentOne = FirstTabFragment()
            transaction.add(R.id.fl_content, fragmentOne!!)
        } else {
            transaction.show(fragmentOne!!)
        }
        findViewById<TextView>(R.id.tv_one)
            .setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.tab_one_selected)
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
        transaction.commit()
    }

    fun onTabTwoClick(view: View?) {
        // Same flow as onTabOneClick with the roles swapped. MerchantInfoFragment is created only
        // the first time tab two is chosen, unless initData found a restored one.
        if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
            return
        }
        val transaction = supportFragmentManager.beginTransaction()
        resetTabs()
        hideFragments(transaction)
        if (fragmentTwo == null) {
            fragmentTwo = MerchantInfoFragment()
            transaction.add(R.id.fl_content, fragmentTwo!!)
        } else {
            transaction.show(fragmentTwo!!)
        }
        findViewById<TextView>(R.id.tv_two)
            .setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.tab_two_selected)
        findViewById<LinearLayout>(R.id.ll_two).isSelected = true
        transaction.commit()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
}
