package app.core.network

import core.net.api.RetrofitFactory

/** Client of the recognition/feedback service behind base URL [selector] of the settings file. */
class ApiClient(private val selector: Int) {
    fun create(): ApiService = RetrofitFactory(selector).create(ApiService::class.java)
}
