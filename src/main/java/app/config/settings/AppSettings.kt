/*
 * Reads the stored theme style from default MMKV on every access, falling back to AppTheme.
 */
package app.config.settings

import com.baidu.ocr.ui.R
import com.tencent.mmkv.MMKV

object AppSettings {

    val theme: Int
        get() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)


}
