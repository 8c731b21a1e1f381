package com.dkjakf.kjejsf

import android.widget.ImageView
import com.alridor.adnmsfg.camekrg.PhotoSelectorActivity
import com.bdjahjef.dkajkdef.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzlc.qr.sssewm.R

/** Album grid of [PhotoSelectorActivity]: each image with a check mark that shows `isChoose`. */
class PhotoAdapter2(private val activity: PhotoSelectorActivity) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.camera_item_photo) {

    init {
        addChildClickViewIds(R.id.iv_checked)
    }

    /** Checks the item at [position] and unchecks all others. */
    fun selectSingle(position: Int) {
        data.forEachIndexed { index, item -> item.isChoose = index == position }
        notifyDataSetChanged()
    }

    /** Flips the check of the item at [position]. */
    fun toggleSelection(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_photo))
        holder.getView<ImageView>(R.id.iv_checked).isSelected = item.isChoose
    }
}
