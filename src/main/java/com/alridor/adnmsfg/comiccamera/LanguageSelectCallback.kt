/*
 * Receives the chosen source and target languages and stores their codes and labels on the
 * activity. It then shows the labels and notifies the activity that selection is done.
 */
package com.alridor.adnmsfg.comiccamera

import android.widget.TextView
import com.hzlc.qr.sssewm.R

class LanguageSelectCallback(private val activity: TranslateActivity) : LanguagePicker.LanguageChooserListener {
    override fun onLanguagesChosen(
        mfrom: String,
        mto: String,
        mfromTxt: String,
        mtoTxt: String
    ) {
        activity.apply {
            fromLang = mfrom
            toLang = mto
            sourceText = mfromTxt
            targetText = mtoTxt
            findViewById<TextView>(R.id.tv_form).text = mfromTxt
            findViewById<TextView>(R.id.tv_to).text = mtoTxt
            // This is called last so the activity sees the updated language fields.
            onLanguageSelectionDone()
        }
    }
}
