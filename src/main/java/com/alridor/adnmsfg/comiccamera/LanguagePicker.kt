/*
 * Builds two radio groups from one fixed language list and checks, in each group, the entry whose
 * name matches the name passed in. On confirm it reads each group's checked button, whose tag
 * holds the service code and whose text holds the display name, and passes all four to the
 * listener.
 */
package com.alridor.adnmsfg.comiccamera

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.hzlc.qr.sssewm.R

/**
 * Dialog choosing the source and target language of the picture translation; the names given
 * are checked when it opens, 确定 hands both codes and names to the listener.
 */
class LanguagePicker(
    context: Context,
    private val fromName: String,
    private val toName: String,
    private val listener: LanguageChooserListener
) : Dialog(context) {

    interface LanguageChooserListener {
        fun onLanguagesChosen(mfrom: String, mto: String, mfromTxt: String, mtoTxt: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_language_picker)
        val fromGroup = findViewById<RadioGroup>(R.id.rg_translate_from)
        val toGroup = findViewById<RadioGroup>(R.id.rg_translate_to)
        fillGroup(fromGroup, fromName)
        fillGroup(toGroup, toName)
        // Each group must have a checked button when confirm is pressed, and fillGroup checks one
        // only when the name passed in equals a name in LANGUAGES.
        findViewById<TextView>(R.id.tv_translate_confirm).setOnClickListener {
            val from = fromGroup.findViewById<RadioButton>(fromGroup.checkedRadioButtonId)
            val to = toGroup.findViewById<RadioButton>(toGroup.checkedRadioButtonId)
            listener.onLanguagesChosen(from.tag as String, to.tag as String, from.text.toString(), to.text.toString())
        }
    }

    /**
     * Adds one button per LANGUAGES entry in list order. Each button gets a fresh view id so
     * group.check can address it, and carries the code in its tag for the confirm handler to read
     * back.
     */
    private fun fillGroup(group: RadioGroup, checkedName: String) {
        for ((code, name) in LANGUAGES) {
            val button = RadioButton(context)
            button.id = View.generateViewId()
            button.text = name
            button.tag = code
            group.addView(button)
            if (name == checkedName) group.check(button.id)
        }
    }

    companion object {
        /** Codes of the picture-translation service with their names. */
        val LANGUAGES = listOf(
            "zh" to "中文", "en" to "英语", "jp" to "日语", "kor" to "韩语",
            "fra" to "法语", "spa" to "西班牙语", "ru" to "俄语", "de" to "德语"
        )
    }
}
