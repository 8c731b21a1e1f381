package app.common.network

import android.content.Context
import android.net.ConnectivityManager
import com.app.core.App
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult

/** Helpers around network calls (the refusal itself is `app.config.settings.ApiException`). */
object NetworkUtils {
    /** Runs [block]; any error it throws (IO, HTTP, JSON) comes back as [ApiResult.Error]. */
    suspend fun <T> safeCall(block: suspend () -> ApiResult<T>): ApiResult<T> = try {
        block()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }

    /** Whether the device has a connected network. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
