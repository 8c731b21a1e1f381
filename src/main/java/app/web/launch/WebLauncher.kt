/*
 * Builds an intent carrying url and title extras and starts one of two activities from the
 * caller's context: KFJSKERSGS, which also gets a type extra, or KFJSKERSGT.
 */
package app.web.launch

import android.content.Context
import android.content.Intent

import com.alridor.adnmsfg.wasdjkgr.KFJSKERSGS
import com.alridor.adnmsfg.wasdjkgr.KFJSKERSGT

/**
 * 控制跳转页面的类。
 */
object WebLauncher {
    fun startWebActivity(
        context: Context,
        url: String?,
        title: String?,
        type: Int = 0
    ) {
        val intent = Intent(context, KFJSKERSGS::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        // Callers that omit type send 0.
        intent.putExtra("type", type)
        context.startActivity(intent)
    }

    fun startSecondaryActivity(context: Context?, url: String?, title: String?) {
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)

        // A null context throws NullPointerException here, before any activity is started.
        intent.setClass(context!!, KFJSKERSGT::class.java)
        context.startActivity(intent)
    }
}
