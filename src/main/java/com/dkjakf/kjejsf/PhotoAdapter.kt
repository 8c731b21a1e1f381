package com.dkjakf.kjejsf

import android.app.Activity
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzlc.qr.sssewm.R

/** The pages of a document, one image per path. */
class PhotoAdapter(private val activity: Activity) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.docs_item_photo) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(activity).load(item).into(holder.getView<ImageView>(R.id.iv_photo))
    }
}
