package common.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.app.core.App
import java.util.UUID

object DeviceUtils {

    /**
     * The device's ANDROID_ID; where the system gives none, a random id made once and kept in
     * the app's preferences.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(): String {
        val context = App.getContext()
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        val prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }
}
