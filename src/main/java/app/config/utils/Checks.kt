package app.config.utils

object Checks {
    fun showToast(msg: String) = core.common.util.ToastUtil.show(msg)
}
