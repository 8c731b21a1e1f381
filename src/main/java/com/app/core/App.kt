package com.app.core

import android.app.Application
import android.content.Context
import app.cache.module.AppModule
import app.cache.module.CacheModule
import app.cache.module.DataModule
import com.tencent.mmkv.MMKV
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** The application: keeps its context, opens the key-value store and starts Koin with the app's modules. */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        MMKV.initialize(this)
        startKoin {
            androidContext(this@App)
            modules(AppModule, CacheModule, DataModule)
        }
    }

    companion object {
        private lateinit var context: Context

        @JvmStatic
        fun getContext(): Context = context
    }
}
