package common.network.upload.settings

import android.app.Activity
import com.google.gson.JsonParser
import core.common.util.ApiConfig
import core.net.api.RetrofitFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import java.util.HashMap

/** Obtains the access token for recognition uploads. */
object AccessTokenFetcher {

    interface Listener {
        /** Called on the main thread with the access token. */
        fun uploadImage(id: String?)

        /** Called on the main thread with the reason no token came. */
        fun onError(id: String?)
    }

    /**
     * Asks the token service for a token of the key pair [mode] selects (1: `baidu_ak`/`baidu_sk`,
     * n: `baidu_ak_n`/`baidu_sk_n`), then hands it to [listener]. [act] and [x] are not read.
     */
    fun fetch(act: Activity, x: Any?, mode: Int, listener: Listener) {
        CoroutineScope(Dispatchers.Main).launch {
            val suffix = if (mode == 1) "" else "_$mode"
            val token = try {
                withContext(Dispatchers.IO) {
                    val params = HashMap<String, Any>()
                    params["grant_type"] = "client_credentials"
                    params["client_id"] = ApiConfig.getString("baidu_ak$suffix")
                    params["client_secret"] = ApiConfig.getString("baidu_sk$suffix")
                    // A refusal comes as an HTTP error whose body tells why.
                    val response = try {
                        RetrofitFactory(3).getPostService().postToken(params)
                    } catch (e: HttpException) {
                        JsonParser.parseString(e.response()?.errorBody()?.string() ?: "{}").asJsonObject
                    }
                    response.get("access_token")?.asString
                        ?: throw IllegalStateException(response.get("error_description")?.asString ?: "no access_token")
                }
            } catch (e: Exception) {
                listener.onError(e.message ?: e.toString())
                return@launch
            }
            listener.uploadImage(token)
        }
    }
}
