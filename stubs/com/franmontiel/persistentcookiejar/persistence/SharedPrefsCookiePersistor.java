// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (the library is not served).
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Each cookie is kept as its
 * Set-Cookie text under its cache key (which starts with the URL it is parsed back against).
 */
public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            HttpUrl url = HttpUrl.parse(entry.getKey().substring(0, entry.getKey().indexOf('|')));
            Cookie cookie = url == null ? null : Cookie.parse(url, String.valueOf(entry.getValue()));
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        // Each cookie is stored as its Set-Cookie text, where the library stores a serialized,
        // hex-encoded cookie. The key here also carries the host-only flag.
        for (Cookie cookie : cookies) editor.putString(SetCookieCache.keyOf(cookie), cookie.toString());
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie cookie : cookies) editor.remove(SetCookieCache.keyOf(cookie));
        editor.apply();
    }
}
