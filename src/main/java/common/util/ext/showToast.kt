/*
 * Top-level shortcut that forwards the message to ToastUtil.show.
 */
package common.util.ext

fun showToast(msg: String) = core.common.util.ToastUtil.show(msg)
