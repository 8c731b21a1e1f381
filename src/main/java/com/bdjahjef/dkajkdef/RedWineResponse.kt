package com.bdjahjef.dkajkdef

/** Answer of the red-wine recognition (`result`), or error_code/error_msg. */
data class RedWineResponse(
    val log_id: Long? = null,
    val result: Result? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
) {
    data class Result(
        val wineNameCn: String? = null,
        val wineNameEn: String? = null,
        val classifyByColor: String? = null,
        val color: String? = null,
        val description: String? = null,
        val hasdetail: Int? = null
    )
}
