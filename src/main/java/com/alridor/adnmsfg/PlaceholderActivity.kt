/*
 * Activity with a fixed layout and empty init hooks, supplying only its layout id to
 * BaseActivity2.
 */
package com.alridor.adnmsfg

import android.os.Bundle

import com.alridor.adnmsfg.bajsdhjae.BaseActivity2
import com.hzlc.qr.sssewm.R

class PlaceholderActivity : BaseActivity2() {

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_placeholder
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
