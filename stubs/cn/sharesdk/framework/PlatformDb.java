/*
 * Stand-in for the share service's store of one platform's authorization, kept in the app's
 * SharedPreferences.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

public class PlatformDb {
    private final SharedPreferences prefs;

    PlatformDb(String platform) {
        prefs = ShareSDK.context.getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
    }

    public String exportData() {
        return new JSONObject(getAll()).toString();
    }

    HashMap<String, Object> getAll() {
        return new HashMap<String, Object>(prefs.getAll());
    }

    String getToken() {
        return prefs.getString("token", null);
    }

    void putAuthorization(String token, String userId) {
        prefs.edit().putString("token", token).putString("userID", userId).apply();
    }

    void removeAccount() {
        prefs.edit().clear().apply();
    }
}
