// Stand-in for Tencent's MMKV (its native library cannot load on the JVM).
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

/**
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
    fun encode(key: String, value: String?) = set(key, value)

    @JvmOverloads
    fun decodeString(key: String, defaultValue: String? = null): String? = get(key) as? String ?: defaultValue

    fun getInt(key: String, defValue: Int): Int = get(key) as? Int ?: defValue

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
