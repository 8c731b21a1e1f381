package com.alridor.adnmsfg

import android.os.Bundle

import com.alridor.adnmsfg.bajsdhjae.BaseActivity2

/**
 * Supplies only a layout; initViews and initData do nothing.
 */
class PlaceholderActivity : BaseActivity2() {

    override fun initViews() {

    }

    override fun getLayoutId(): Int {
        return 2131427362
    }

    override fun initData(savedInstanceState: Bundle?) {

    }
}
