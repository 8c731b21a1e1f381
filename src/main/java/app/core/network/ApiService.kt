/*
 * Declares the Retrofit endpoints that ApiClient creates. The five image-recognition calls and
 * text recognition all post form-encoded fields, with the access token as a query parameter.
 * Feedback instead posts its request object as the body. Every call is a suspend function, and a
 * failed request throws instead of returning an error value.
 */
package app.core.network

import app.model.remote.response.identity.CarIdentyResponse
import app.model.remote.response.identity.SealIdentyResponse
import com.bdjahjef.dkajkdef.BusinessLicenseResponse
import com.bdjahjef.dkajkdef.FeedbackRequest
import com.bdjahjef.dkajkdef.LocationIdentyResponse
import com.bdjahjef.dkajkdef.RedWineResponse
import com.ocr.bean.OcrResponse
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query
import java.util.HashMap

/**
 * Recognition, text recognition and feedback service (selector 1). `params` are the form fields,
 * `image` being the Base64 picture.
 */
interface ApiService {
    /**
     * The paths are relative, so they resolve against whichever base URL the RetrofitFactory
     * selector picks.
     */
    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/redwine")
    suspend fun redWine(@Query("access_token") accessToken: String, @FieldMap params: HashMap<String, String>): RedWineResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/landmark")
    suspend fun locationIdenty(@Query("access_token") accessToken: String, @FieldMap params: HashMap<String, String>): LocationIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/image-classify/v1/car")
    suspend fun carIdenty(@Query("access_token") accessToken: String, @FieldMap params: HashMap<String, String>): CarIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/seal")
    suspend fun sealIdenty(@Query("access_token") accessToken: String, @FieldMap params: HashMap<String, String>): SealIdentyResponse

    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/business_license")
    suspend fun businessLicense(@Query("access_token") accessToken: String, @FieldMap params: HashMap<String, String>): BusinessLicenseResponse

    /** Text recognition of the picture in `params["image"]`: one [com.ocr.bean.WordsResultBean] per line. */
    @FormUrlEncoded
    @POST("rest/2.0/ocr/v1/general_basic")
    suspend fun generalBasic(@Query("access_token") accessToken: String, @FieldMap params: HashMap<String, String>): OcrResponse

    /**
     * Feedback is not form-encoded: the converter serializes the request object into the body, and
     * the answer comes back wrapped in ApiResult.
     */
    @POST("app/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): com.belnevik.dkjsksd.ApiResult<String>
}
