package app.util.common

import common.base.utils.SpUtils

/** Flag store, see [SpUtils]. */
object CookieHolder {
    fun put(key: String, value: Boolean) = SpUtils.put(key, value)
}
