/*
 * Forwards a message to core.common.util.ToastUtil.show without changing it.
 */
package app.util.common

object ToastUtil {
    fun show(msg: String) = core.common.util.ToastUtil.show(msg)
}
