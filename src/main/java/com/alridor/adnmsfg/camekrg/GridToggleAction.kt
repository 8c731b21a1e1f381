/*
 * Flips the camera grid overlay each time it is invoked, using the grid button's selected flag as
 * the record of whether the grid is showing.
 */
package com.alridor.adnmsfg.camekrg

import android.view.View
import android.widget.ImageView
import com.hzlc.qr.sssewm.R

/**
 * Toggles the camera grid overlay of [ComicCameraActivity] and swaps the grid button icon.
 */
class GridToggleAction(private val activity: ComicCameraActivity) : () -> Unit {
    override fun invoke() {
        activity.let { act ->
            val iv_cameta_gril = act.findViewById<ImageView>(R.id.iv_cameta_gril)

            if (iv_cameta_gril.isSelected) {
                iv_cameta_gril.setImageResource(R.mipmap.icon_grid_off)
                act.findViewById<View>(R.id.gridview).visibility = View.GONE
            } else {
                iv_cameta_gril.setImageResource(R.mipmap.icon_grid_on)
                act.findViewById<View>(R.id.gridview).visibility = View.VISIBLE
            }
            // Flipped only after the branch above has read the old flag, so afterwards selected
            // means the grid is visible.
            iv_cameta_gril.isSelected = !iv_cameta_gril.isSelected
        }
    }
}
