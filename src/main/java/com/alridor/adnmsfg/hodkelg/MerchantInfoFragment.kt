/*
 * Sets up a screen from fragment_merchant_info in which four image views each start an activity
 * when tapped, using ScreenHelper click listeners. Three of the taps go through openContentType,
 * which gives ComicCameraActivity a numeric contentType of 2, 12 or 13. The fourth tap starts
 * TranslateActivity directly, with no ad step. setupImageClicks calls requireView, so it must run
 * only after the fragment's view exists.
 */
package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import android.widget.ImageView
import app.common.settings.showFullscreenAd
import app.config.settings.ScreenHelper
import com.hzlc.qr.sssewm.R
import com.alridor.adnmsfg.bajsdhjae.BaseFragment
import com.alridor.adnmsfg.camekrg.ComicCameraActivity
import com.alridor.adnmsfg.comiccamera.TranslateActivity

class MerchantInfoFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_merchant_info

    /**
     * No data is loaded here, because the screen only wires up click handlers.
     */
    override fun onPrepareData() {}

    override fun setupImageClicks() {
        val ivPtsz = requireView().findViewById<ImageView>(R.id.iv_ptsz)
        ScreenHelper.setClickListener(ivPtsz, object : ScreenHelper.OnClickListener {
            override fun onClick() {
                openContentType(2)
            }
        })

        val ivSjfx = requireView().findViewById<ImageView>(R.id.iv_sjfx)
        ScreenHelper.setClickListener(ivSjfx, object : ScreenHelper.OnClickListener {
            override fun onClick() {
                openContentType(12)
            }
        })

        val ivYyzz = requireView().findViewById<ImageView>(R.id.iv_yyzz)
        ScreenHelper.setClickListener(ivYyzz, object : ScreenHelper.OnClickListener {
            override fun onClick() {
                openContentType(13)
            }
        })

        val ivPzfy = requireView().findViewById<ImageView>(R.id.iv_pzfy)
        ScreenHelper.setClickListener(ivPzfy, object : ScreenHelper.OnClickListener {
            override fun onClick() {
                startActivity(Intent(requireActivity(), TranslateActivity::class.java))
            }
        })
    }

    /**
     * The launch sits inside the block passed to showFullscreenAd, so ComicCameraActivity opens
     * only if that call runs the block, and it receives type as the "contentType" extra.
     */
    private fun openContentType(type: Int) {
        showFullscreenAd(requireActivity()) {
            val intent = Intent(requireContext(), ComicCameraActivity::class.java)
            intent.putExtra("contentType", type)
            startActivity(intent)
        }
    }
}
