package com.ocr.bean

/** One recognised line of a text recognition (`words_result` item). */
data class WordsResultBean(var words: String? = null)
