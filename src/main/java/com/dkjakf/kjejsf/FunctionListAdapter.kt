package com.dkjakf.kjejsf

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alridor.adnmsfg.camekrg.ComicCameraActivity
import com.bdjahjef.dkajkdef.CardType
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hzlc.qr.sssewm.R

/**
 * Card-type chooser of the card scan (contentType 1): one entry per card label, the chosen one
 * highlighted; taps on an entry go to the item-child listener.
 */
class FunctionListAdapter(private val activity: ComicCameraActivity) :
    BaseQuickAdapter<CardType, BaseViewHolder>(R.layout.camera_item_function) {

    init {
        addChildClickViewIds(R.id.iv_function)
    }

    /** Marks only the entry at [position] as selected. */
    fun setSelectPosition(position: Int) {
        data.forEachIndexed { index, item -> item.isSelected = index == position }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: CardType) {
        val label = holder.getView<TextView>(R.id.iv_function)
        label.text = item.type
        label.isSelected = item.isSelected
        label.setTextColor(ContextCompat.getColor(activity, if (item.isSelected) R.color.colorAccent else R.color.white))
    }
}
