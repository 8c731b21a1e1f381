/*
 * Shows a toast message by handing it to the core ToastUtil.
 */
package app.common.settings

object ToastUtils {
    fun show(msg: String) = core.common.util.ToastUtil.show(msg)
}
