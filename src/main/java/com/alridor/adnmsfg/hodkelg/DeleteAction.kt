package com.alridor.adnmsfg.hodkelg

import android.view.View
import com.hzlc.qr.sssewm.R
import core.common.util.ToastUtil

/**
 * 删除 in batch mode: drops the chosen pages and saves the rest, then leaves batch mode. With none
 * chosen it only says so; a document (level 0) left without pages is deleted and the screen closes.
 */
internal class DeleteAction(private val activity: PhotoDetailActivity) : () -> Unit {
    override fun invoke() {
        val remaining = activity.photoItems.filter { !it.isChoose }.mapNotNull { it.path }
        if (remaining.size == activity.photoItems.size) {
            ToastUtil.show("请选择要删除的图片")
            return
        }
        if (remaining.isEmpty() && activity.mode == 0) {
            activity.viewModel.deleteFile(activity.fileNode, "complate_delete")
            activity.viewModel.message.observe(activity) {
                if (it == "complate_delete") activity.finish()
            }
            return
        }
        activity.photo!!.setImages(ArrayList(remaining))
        activity.photoAdapter.setNewData(activity.photo!!.getImages())
        activity.showLoadingDialog()
        activity.persistImages(remaining)
        activity.findViewById<View>(R.id.tv_add).visibility = if (activity.canAddPhoto()) View.VISIBLE else View.GONE
        activity.onLeftClick()
    }
}
