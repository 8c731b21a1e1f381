package com.dkjakf.kjejsf

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzlc.qr.sssewm.R

/** The pages (image paths) of PhotoPickerActivity. */
class PickerPhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_picker_photo) {

    /** Replaces the shown pages. */
    fun 다다쓸ャ(paths: List<String>?) = setList(paths)

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
