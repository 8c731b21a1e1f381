package com.bdjahjef.dkajkdef

/** Answer of the business-licence recognition: each field by its label, or error_code/error_msg. */
data class BusinessLicenseResponse(
    val log_id: Long? = null,
    val words_result_num: Int? = null,
    val words_result: Map<String, Field>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
) {
    data class Field(val words: String? = null)
}
