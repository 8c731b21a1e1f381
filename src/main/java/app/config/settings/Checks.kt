package app.config.settings

object Checks {
    fun showToast(msg: String) = core.common.util.ToastUtil.show(msg)
}
