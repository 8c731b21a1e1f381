package com.app.ui.base

typealias BaseActivity<VM> = com.alridor.adnmsfg.bajsdhjae.BaseActivity<VM>
