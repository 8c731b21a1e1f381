package com.ocr.bean

/** Answer of the general text recognition: the lines read, or error_code/error_msg. */
data class OcrResponse(
    val log_id: Long? = null,
    val words_result_num: Int? = null,
    val words_result: MutableList<WordsResultBean>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)
