package com.alridor.adnmsfg.bajsdhjae

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import app.config.settings.AppSettings

/**
 * Base of the screens with a view model: sets the stored theme and the layout, creates the view
 * model, then calls the extras, view, observer and data hooks in that order. Each hook is an
 * open no-op.
 */
abstract class BaseActivity<VM : ViewModel> : AppCompatActivity() {

    lateinit var viewModel: VM

    abstract fun createViewModel(): VM?
    abstract fun getLayoutId(): Int

    open fun onLoadExtras() {}
    open fun onInitView(savedInstanceState: Bundle?) {}
    open fun initView(savedInstanceState: Bundle?) {}
    open fun observeViewModel() {}
    open fun initObservers() {}
    open fun initData() {}
    open fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(AppSettings.theme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        viewModel = createViewModel()!!
        onLoadExtras()
        onInitView(savedInstanceState)
        initView(savedInstanceState)
        observeViewModel()
        initObservers()
        initData()
        loadData()
    }
}
