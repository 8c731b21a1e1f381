package com.alridor.adnmsfg.bajsdhjae

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.config.settings.AppSettings

/**
 * Base of the app's plain screens: sets the stored theme and the layout, then calls the view
 * hooks and the data hooks in that order. Each hook is an open no-op.
 */
abstract class BaseActivity2 : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun initView(savedInstanceState: Bundle?) {}
    open fun initViews() {}
    open fun setupViews() {}
    open fun initData(savedInstanceState: Bundle?) {}
    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppSettings.theme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView(savedInstanceState)
        initViews()
        setupViews()
        initData(savedInstanceState)
        initData()
    }
}
