package core.net.api

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.HashMap

/** Access-token and picture-translation service (selector 3). */
interface PostService {
    /** `grant_type`, `client_id`, `client_secret` → `{access_token, expires_in, …}`. */
    @FormUrlEncoded
    @POST("oauth/2.0/token")
    suspend fun postToken(@FieldMap params: HashMap<String, Any>): JsonObject

    /**
     * Translates the text of [image] (`from`, `to`, `v`, `paste` in [query], already URL-encoded);
     * answers `{error_code, error_msg, data: {pasteImg: <Base64 picture>, …}}`.
     */
    @Multipart
    @POST("file/2.0/mt/pictrans/v1")
    suspend fun pictureTranslate(
        @Query("access_token") accessToken: String,
        @QueryMap(encoded = true) query: Map<String, String>,
        @Part image: MultipartBody.Part
    ): JsonObject
}
