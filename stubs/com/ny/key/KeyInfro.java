// Stand-in for the key-service SDK's KeyInfro: asks the stand-in server (stubs/server) for the key of an app/account.
package com.ny.key;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import core.common.util.ApiConfig;

/**
 * Asks the key service (setting key_base_url) for the key registered for an app/account id and
 * hands it to the callback on the main thread. When the service cannot be reached or knows no such
 * account, the callback is not called.
 */
public final class KeyInfro {
    private KeyInfro() {
    }

    public static void getAcccount(String appId, boolean flag, String accountId, AccountCallBack callBack) {
        new Thread(() -> {
            try {
                URL url = new URL(ApiConfig.INSTANCE.getString("key_base_url") + "v1/account?app_id="
                        + URLEncoder.encode(appId, "UTF-8") + "&account_id=" + URLEncoder.encode(accountId, "UTF-8")
                        + "&flag=" + flag);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                JsonObject answer;
                try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                    answer = JsonParser.parseReader(reader).getAsJsonObject();
                } finally {
                    connection.disconnect();
                }
                if (answer.get("code").getAsInt() != 0) {
                    Log.w("KeyInfro", answer.get("msg").getAsString());
                    return;
                }
                String key = answer.getAsJsonObject("data").get("key").getAsString();
                new Handler(Looper.getMainLooper()).post(() -> callBack.jishuInfro(key));
            } catch (Exception e) {
                Log.w("KeyInfro", "key service: " + e);
            }
        }).start();
    }
}
