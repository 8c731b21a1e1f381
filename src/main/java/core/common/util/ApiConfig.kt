package core.common.util

import com.app.core.App
import java.net.URI
import java.util.Properties

/**
 * The web-service settings shipped in assets/api_config.properties. The system property
 * `api.port`, when set, replaces the port of every URL setting.
 */
object ApiConfig {
    private val settings: Properties by lazy {
        Properties().apply { App.getContext().assets.open("api_config.properties").use { load(it) } }
    }

    fun getString(key: String): String {
        val value = settings.getProperty(key) ?: throw NoSuchElementException("api_config.properties has no $key")
        val port = System.getProperty("api.port")
        if (port.isNullOrEmpty() || !value.startsWith("http")) return value
        val url = URI(value)
        return URI(url.scheme, url.userInfo, url.host, port.toInt(), url.path, url.query, url.fragment).toString()
    }
}
