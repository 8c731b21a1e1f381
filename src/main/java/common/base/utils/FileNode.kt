package common.base.utils

import app.config.utils.instance

object FileNode {
    /** True when [s] is empty. */
    @JvmStatic
    fun instance(s: String): Boolean = s.instance()
}
