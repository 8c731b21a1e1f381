/*
 * Switches the photo detail screen into a batch selection mode, or selects every item once already
 * in it, depending on the right-hand title label. The first press, while the label reads "批量",
 * swaps the single photo view for the chooser list and relabels the bar. It also rebuilds the
 * activity's photoItems from the photo's paths and wires a click listener that counts choices. The
 * activity's position field is shared state holding the chosen count, which both branches write
 * into the title.
 */
package com.alridor.adnmsfg.hodkelg

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bdjahjef.dkajkdef.PhotoItem
import com.hzlc.qr.sssewm.R

internal class BatchSelectAction(
    private val photoDetailActivity: PhotoDetailActivity
) : () -> Unit {
    override fun invoke() {
        // Enter batch selection mode; otherwise select all items
        if (photoDetailActivity.findViewById<TextView>(R.id.tv_right).text.toString()
                .trim() == "批量"
        ) {
            photoDetailActivity.findViewById<View>(R.id.ry_photo_choose).visibility =
                View.VISIBLE
            photoDetailActivity.findViewById<View>(R.id.rly_photo).visibility = View.GONE
            photoDetailActivity.findViewById<TextView>(R.id.tv_left).text = "取消"
            photoDetailActivity.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            photoDetailActivity.findViewById<View>(R.id.iv_back).visibility = View.GONE
            photoDetailActivity.findViewById<TextView>(R.id.tv_title).text = "已选择0项"
            photoDetailActivity.findViewById<TextView>(R.id.tv_right).text = "全选"
            photoDetailActivity.findViewById<View>(R.id.ly_buttom).visibility = View.GONE
            photoDetailActivity.findViewById<View>(R.id.tv_delete).visibility = View.VISIBLE
            photoDetailActivity.findViewById<RecyclerView>(R.id.ry_photo_choose)
                .setAdapter(photoDetailActivity.childAdapter)
            // position now holds the number of chosen items, so it starts at 0 to match the
            // "已选择0项" title.
            photoDetailActivity.position = 0
            // A new list drops any earlier choices; it must exist before the click listener below
            // indexes into it.
            photoDetailActivity.photoItems = ArrayList<PhotoItem>()
            // photo must be non-null or this throws; null paths leave the list empty, so the
            // adapter shows nothing.
            val paths = photoDetailActivity.photo!!.paths
            if (paths != null) {
                for (i in paths.indices) {
                    val photoItem = PhotoItem()
                    photoItem.path = paths[i]
                    photoItem.isChoose = false
                    photoItem.isShowChoose = false
                    photoDetailActivity.photoItems.add(photoItem)
                }
            }
            // The listener reads isChoose from photoItems after toggleChoose, so the count stays
            // right only if the adapter toggles items in this same list.
            photoDetailActivity.childAdapter.setNewData(photoDetailActivity.photoItems)
            // A new listener is set on every entry into batch mode, and only clicks on iv_name
            // change the count.
            photoDetailActivity.childAdapter
                .setOnItemChildClickListener { adapter, view, position ->
                    if (view.id == R.id.iv_name) {
                        photoDetailActivity.childAdapter.toggleChoose(position)
                        // The count follows each toggle: choosing two items then unchoosing one
                        // goes 0, 1, 2, 1 and shows "已选择图片1张".
                        if (photoDetailActivity.photoItems[position].isChoose) {
                            photoDetailActivity.position = photoDetailActivity.position + 1
                        } else {
                            photoDetailActivity.position = photoDetailActivity.position - 1
                        }
                        photoDetailActivity.findViewById<TextView>(R.id.tv_title).text =
                            "已选择图片" + photoDetailActivity.position + "张"
                    }
                }
        } else {
            // Select-all sets the count to every item, so 5 paths show "已选择5项"; setShowChoose(true)
            // flags every item chosen.
            photoDetailActivity.position = photoDetailActivity.photoItems.size
            photoDetailActivity.findViewById<TextView>(R.id.tv_title).text =
                "已选择" + photoDetailActivity.position + "项"
            photoDetailActivity.childAdapter.setShowChoose(true)
        }
    }
}
