package common.adapter.base.module.ext.listener

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import common.ui.util.ClickUtil

/** An item-child click listener that ignores taps closer together than [ClickUtil.INTERVAL]. */
abstract class OnItemChildClick : OnItemChildClickListener {
    abstract fun onClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int)

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (ClickUtil.pass(this)) onClick(adapter, view, position)
    }
}
