/*
 * Shows a finished translation on screen. It swaps the capture controls for retake and save
 * controls, decodes the Base64 pasteImg into resultBitmap and displays it.
 */
package com.alridor.adnmsfg.comiccamera

import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hzlc.qr.sssewm.R
import core.common.util.ToastUtil

class ShowTranslationResult(private val activity: TranslateActivity):Function0<Unit> {

    override  fun invoke() {
        activity.apply {
            findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_save).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            findViewById<ScannerView>(R.id.scanner_view).visibility = View.GONE
            ToastUtil.show("翻译成功")
            // pasteImg must hold valid Base64; malformed input throws here before any bitmap is
            // set.
            val decodeBase = Base64.decode(pasteImg, Base64.DEFAULT)
            // If the bytes are not a decodable image, BitmapFactory returns null and resultBitmap
            // becomes null.
            resultBitmap = BitmapFactory.decodeByteArray(decodeBase, 0, decodeBase.size)
            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(resultBitmap)
            setViewState(1)
        }
    }
}
