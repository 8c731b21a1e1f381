package com.bdjahjef.dkajkdef

/** Answer of the landmark recognition (`result.landmark`), or error_code/error_msg. */
data class LocationIdentyResponse(
    val log_id: Long? = null,
    val result: Result? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
) {
    data class Result(val landmark: String? = null)
}
