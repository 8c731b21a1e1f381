package common.util.core

import com.tencent.mmkv.MMKV

/** String values kept in MMKV; a missing key reads as "". */
object SpStore {
    fun get(key: String): String = MMKV.defaultMMKV().decodeString(key) ?: ""

    fun put(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }
}
