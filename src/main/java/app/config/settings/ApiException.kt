package app.config.settings

/** A server answer whose code is not 200. */
class ApiException(val code: Int, message: String) : Exception(message)
