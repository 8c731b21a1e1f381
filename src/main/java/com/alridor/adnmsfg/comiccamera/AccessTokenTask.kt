/*
 * Fetches an access token with the configured client-credentials pair, then passes it to the
 * activity together with language, version and paste query options and the encoded image file. Any
 * failure along the way ends the run quietly without a translation request.
 */
package com.alridor.adnmsfg.comiccamera

import com.google.gson.Gson
import core.common.util.ApiConfig
import core.net.api.RetrofitFactory
import org.json.JSONObject
import java.io.File
import java.util.HashMap

// Fetches a Baidu access token, then sends the image file for translation with it
class AccessTokenTask(private val activity: TranslateActivity,private val file: File) {
    suspend fun run() {
        // Every exception is swallowed, including a missing "access_token" key, so run() returns
        // normally and nothing is sent.
        try {
            val params = HashMap<String, Any>()
            params["grant_type"] = "client_credentials"
            params["client_id"] = ApiConfig.getString("baidu_ak")
            params["client_secret"] = ApiConfig.getString("baidu_sk")
            val response = RetrofitFactory(3).getPostService().postToken(params)
            // The response is re-serialized with Gson and parsed again as a JSONObject, so the
            // token is read by key name.
            val json = Gson().toJson(response)
            val obj = JSONObject(json)
            val token = obj.getString("access_token")
            // An empty token skips the translation request.
            if (token.isNotEmpty()) {
                val query = HashMap<String, String>()
                query["from"] = activity.encode(activity.fromLang)
                query["to"] = activity.encode(activity.toLang)
                query["v"] = activity.encode("3")
                query["paste"] = activity.encode("1")
                activity.requestTranslation(token, query,activity.encodeImage(file, "image"))
            }
        } catch (e: Exception) {
        }
    }


}
