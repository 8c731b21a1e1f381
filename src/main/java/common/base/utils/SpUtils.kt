package common.base.utils

import com.tencent.mmkv.MMKV

/** The app's flag store (on MMKV); the other `put(key, Boolean)` helpers hand on to it. */
object SpUtils {
    fun put(key: String, value: Boolean) {
        MMKV.defaultMMKV().encode(key, value)
    }
}
