package common.net.core

import core.net.api.RetrofitFactory

/** Client of the barcode service behind base URL [selector] of the settings file. */
class ApiManager(private val selector: Int) {
    fun apiService(): BarCodeService = RetrofitFactory(selector).create(BarCodeService::class.java)
}
