package common.net.core

/** Answer of the barcode product query: status 0 with the product, else another status and msg. */
data class BarResp(val status: Int = -1, val msg: String? = null, val result: BarResult? = null)
