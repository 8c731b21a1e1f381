package common.net.core

/** One product as the barcode query describes it. */
data class BarResult(
    val barcode: String? = null,
    val name: String? = null,
    val brand: String? = null,
    val company: String? = null,
    val price: String? = null,
    val type: String? = null,
    val unspsc: String? = null,
    val origincountry: String? = null,
    val packagetype: String? = null,
    val pic: String? = null
)
