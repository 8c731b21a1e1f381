/*
 * Shows a toast message by handing it to the core ToastUtil.
 */
package app.base.toast

object ToastUtil {
    fun showToast(msg: String) = core.common.util.ToastUtil.show(msg)
}
