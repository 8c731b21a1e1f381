package com.dkjakf.kjejsf

import android.app.Activity
import android.widget.ImageView
import com.bdjahjef.dkajkdef.PhotoItem
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzlc.qr.sssewm.R

/** The pages of a document in batch mode; tapping a page (`iv_name`) is reported as a child click. */
class ChildPhotoAdapter(private val activity: Activity) :
    BaseQuickAdapter<PhotoItem, BaseViewHolder>(R.layout.docs_item_child_photo) {

    init {
        addChildClickViewIds(R.id.iv_name)
    }

    /** Flips whether the page at [position] is chosen. */
    fun toggleChoose(position: Int) {
        data[position].isChoose = !data[position].isChoose
        notifyItemChanged(position)
    }

    /** Shows every page as chosen ([show] true) or none. */
    fun setShowChoose(show: Boolean) {
        data.forEach {
            it.isShowChoose = show
            it.isChoose = show
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: PhotoItem) {
        Glide.with(activity).load(item.path).into(holder.getView<ImageView>(R.id.iv_name))
        holder.getView<ImageView>(R.id.iv_check).isSelected = item.isChoose
    }
}
