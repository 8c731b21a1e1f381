package com.bdjahjef.dkajkdef

/** Answer of a car recognition kept for the camera screen's `carQuality` (nothing sets it yet). */
data class CarQualityResponse(
    val log_id: Long? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
)
