/*
 * Keeps one shared persistent cookie jar, with cookies cached in memory and persisted through
 * shared preferences.
 */
package app.config.settings

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.app.core.App

object CookieHolder {
    /**
     * Created when this object is first used, so App.getContext() must already return a context by
     * then.
     */
    val persistor =
        SharedPrefsCookiePersistor(App.getContext())

    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
