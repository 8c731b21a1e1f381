/*
 * Forwards the message to ToastUtil.show, which may be called from any thread.
 */
package common.util.core

object ToastUtils {
    fun show(msg: String) = core.common.util.ToastUtil.show(msg)
}
