package core.net.api

import app.config.settings.CookieHolder
import app.config.settings.GsonProvider
import core.common.util.ApiConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Builds the services of base URL `base_url_<baseUrlIndex>` of the settings file. */
class RetrofitFactory(private val baseUrlIndex: Int) {

    fun <T> create(service: Class<T>): T = Retrofit.Builder()
        .baseUrl(ApiConfig.getString("base_url_$baseUrlIndex"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(GsonProvider()))
        .build()
        .create(service)

    fun getPostService(): PostService = create(PostService::class.java)

    companion object {
        /** One client for all services, keeping the app's cookies. */
        private val client by lazy {
            OkHttpClient.Builder()
                .cookieJar(CookieHolder.cookieJar)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        }
    }
}
