package app.model.remote.response.identity

/** Answer of the seal recognition: per seal its main text and other lines; or error_code/error_msg. */
data class SealIdentyResponse(
    val log_id: Long? = null,
    val result_num: Int? = null,
    val result: List<Seal>? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
) {
    data class Seal(
        val type: String? = null,
        val major: Words? = null,
        val minor: List<Words>? = null,
        val location: CarIdentyResponse.Location? = null
    )
    data class Words(val words: String? = null, val probability: Double? = null)
}
