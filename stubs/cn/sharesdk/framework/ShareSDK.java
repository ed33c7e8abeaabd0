/*
 * Stand-in for the share and sign-in service (no such service is reachable here): keeps the app
 * key and each platform's settings, and hands out the platforms by id and name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
    // id, name and the package of the platform's client app
    private static final Object[][] PLATFORMS = {
            {1, "SinaWeibo", "com.sina.weibo"},
            {6, "QZone", "com.tencent.mobileqq"},
            {22, "Wechat", "com.tencent.mm"},
            {23, "WechatMoments", "com.tencent.mm"},
            {24, "QQ", "com.tencent.mobileqq"},
    };
    static Context context;
    static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<String, HashMap<String, Object>>();
    private static String appKey;

    public static void initSDK(Context context, String appKey, String appSecret) {
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            throw new IllegalArgumentException("appKey and appSecret are required");
        }
        ShareSDK.context = context.getApplicationContext();
        ShareSDK.appKey = appKey;
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        devInfos.put(platform, info);
    }

    public static String platformIdToName(int id) {
        for (Object[] platform : PLATFORMS) {
            if ((int) platform[0] == id) {
                return (String) platform[1];
            }
        }
        return null;
    }

    public static int platformNameToId(String name) {
        for (Object[] platform : PLATFORMS) {
            if (platform[1].equals(name)) {
                return (int) platform[0];
            }
        }
        return -1;
    }

    public static Platform getPlatform(String name) {
        if (appKey == null) {
            throw new IllegalStateException("ShareSDK.initSDK has not run");
        }
        for (Object[] platform : PLATFORMS) {
            if (platform[1].equals(name)) {
                return new Platform(name, (String) platform[2]);
            }
        }
        return null;
    }
}
