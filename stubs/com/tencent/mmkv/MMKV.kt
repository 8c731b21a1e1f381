// Stand-in for Tencent's MMKV (its native library cannot load on the JVM).
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

/**
 * Stands in for Tencent's MMKV key-value store, whose native library cannot load on the JVM.
 * One store ("mmkv.default" under `files/mmkv` of the app) kept in memory and written back as a
 * properties file on each change; each value is saved with its type.
 */
class MMKV private constructor(private val file: File) {

    private val values = HashMap<String, Any>()

    init {
        if (file.exists()) {
            val props = Properties()
            file.inputStream().use { props.load(it) }
            for (key in props.stringPropertyNames()) {
                val raw = props.getProperty(key)
                val text = raw.substring(2)
                values[key] = when (raw[0]) {
                    'b' -> text.toBoolean()
                    'i' -> text.toInt()
                    'l' -> text.toLong()
                    'f' -> text.toFloat()
                    else -> text
                }
            }
        }
    }

    @Synchronized
    private fun set(key: String, value: Any?): Boolean {
        if (value == null) values.remove(key) else values[key] = value
        val props = Properties()
        for ((k, v) in values) {
            val type = when (v) {
                is Boolean -> 'b'
                is Int -> 'i'
                is Long -> 'l'
                is Float -> 'f'
                else -> 's'
            }
            props.setProperty(k, "$type:$v")
        }
        file.parentFile?.mkdirs()
        file.outputStream().use { props.store(it, null) }
        return true
    }

    @Synchronized
    private fun get(key: String): Any? = values[key]

    fun encode(key: String, value: Boolean) = set(key, value)
    fun encode(key: String, value: Int) = set(key, value)
    fun encode(key: String, value: Long) = set(key, value)
    fun encode(key: String, value: Float) = set(key, value)
    fun encode(key: String, value: String?) = set(key, value)

    @JvmOverloads
    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = get(key) as? Boolean ?: defaultValue
    @JvmOverloads
    fun decodeInt(key: String, defaultValue: Int = 0): Int = get(key) as? Int ?: defaultValue
    @JvmOverloads
    fun decodeLong(key: String, defaultValue: Long = 0L): Long = get(key) as? Long ?: defaultValue
    @JvmOverloads
    fun decodeFloat(key: String, defaultValue: Float = 0f): Float = get(key) as? Float ?: defaultValue
    @JvmOverloads
    fun decodeString(key: String, defaultValue: String? = null): String? = get(key) as? String ?: defaultValue

    fun getBoolean(key: String, defValue: Boolean) = decodeBool(key, defValue)
    fun getInt(key: String, defValue: Int) = decodeInt(key, defValue)
    fun getLong(key: String, defValue: Long) = decodeLong(key, defValue)
    fun getFloat(key: String, defValue: Float) = decodeFloat(key, defValue)
    fun getString(key: String, defValue: String?) = decodeString(key, defValue)

    fun putBoolean(key: String, value: Boolean): MMKV = apply { set(key, value) }
    fun putInt(key: String, value: Int): MMKV = apply { set(key, value) }
    fun putLong(key: String, value: Long): MMKV = apply { set(key, value) }
    fun putFloat(key: String, value: Float): MMKV = apply { set(key, value) }
    fun putString(key: String, value: String?): MMKV = apply { set(key, value) }

    @Synchronized
    fun containsKey(key: String) = values.containsKey(key)

    fun removeValueForKey(key: String) {
        set(key, null)
    }

    companion object {
        private var rootDir: File? = null
        private var default: MMKV? = null

        /** Sets the store's folder to `files/mmkv` of [context]'s app; returns that folder. */
        @JvmStatic
        @Synchronized
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv")
            if (dir != rootDir) {
                rootDir = dir
                default = null
            }
            return dir.path
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            val dir = rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return default ?: MMKV(File(dir, "mmkv.default")).also { default = it }
        }
    }
}
