package common.net.core

import retrofit2.http.GET
import retrofit2.http.Query

/** The barcode product query service (selector 2). */
interface BarCodeService {
    @GET("barcode2/query")
    suspend fun queryBarCode(@Query("appkey") appkey: String, @Query("barcode") barcode: String): BarResp
}
