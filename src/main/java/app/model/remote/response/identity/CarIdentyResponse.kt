package app.model.remote.response.identity

/** Answer of the car recognition: colour, candidate models, where the car is; or error_code/error_msg. */
data class CarIdentyResponse(
    val log_id: Long? = null,
    val color_result: String? = null,
    val result: List<Car>? = null,
    val location_result: Location? = null,
    val error_code: Int? = null,
    val error_msg: String? = null
) {
    data class Car(val name: String? = null, val score: Double? = null, val year: String? = null)
    data class Location(val left: Int = 0, val top: Int = 0, val width: Int = 0, val height: Int = 0)
}
