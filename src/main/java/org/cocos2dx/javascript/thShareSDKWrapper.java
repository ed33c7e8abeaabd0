/*
 * Bridges JavaScript to the sharing SDK by numeric platform id, which every method turns into a
 * platform name before looking the platform up. authorize, showUser and shareContent each attach a
 * listener built from the caller's cbId and the shared Handler callback. That callback later posts
 * to the GL thread and evaluates thSharesdk._callback with the message text escaped into a JS
 * string literal. init must run before the other methods, because it stores the activity and
 * creates the shared parser and callback they use.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class thShareSDKWrapper {
    public static boolean DEBUG = true;
    public static AppActivity app;
    private static boolean disableSSO = false;
    private static Hashon hashon;
    private static Handler.Callback cb;

    public static void init(AppActivity app) {
        thShareSDKWrapper.app = app;
        hashon = new Hashon();
        // Returning false from a Handler.Callback leaves the message unhandled, so the Handler's
        // own handleMessage still runs after this forwarding step.
        cb = new Handler.Callback() {
            public boolean handleMessage(final Message msg) {
                thShareSDKWrapper.app.runOnGLThread(new Runnable() {
                    public void run() {
                        // msg.obj is stringified first, so a null object reaches JS as the text
                        // "null".
                        Cocos2dxJavascriptJavaBridge.evalString("thSharesdk._callback('" + escapeJsString(String.valueOf(msg.obj)) + "')");
                    }
                });
                return false;
            }
        };
    }

    private static String escapeJsString(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static void authorize(int cbId, int plat) {
        if (DEBUG) {
            System.out.println("authorize");
            thPlatformManager.toJsLog("authorize: " + cbId + "-" + plat);
        }
        // The installation check comes first. When it fails, the toast is shown and no listener is
        // attached, so JS gets no callback for this cbId.
        if(!isClientValid(plat)) {
            thPlatformManager.showToast("请先安装微信客户端！");
            return;
        }
        String platName = ShareSDK.platformIdToName(plat);
        Platform plt = ShareSDK.getPlatform(platName);
        thPlatformManager.toJsLog("authorize: " + platName + "-" + ShareSDK.platformNameToId(plt.getName()));
        // The listener is built from cbId and the shared callback cb, which links whatever this
        // authorization reports back to this request.
        plt.setPlatformActionListener(new thShareSDKPlatformActionListener(cbId, cb));
        plt.SSOSetting(disableSSO);
        plt.authorize();
    }

    public static void removeAccount(int plat) {
        if (DEBUG) {
            System.out.println("removeAccount");
        }
        String platName = ShareSDK.platformIdToName(plat);
        Platform plt = ShareSDK.getPlatform(platName);
        plt.removeAccount(true);
    }

    public static boolean isAuthValid(int plat) {
        if (DEBUG) {
            System.out.println("isValid");
        }
        String platName = ShareSDK.platformIdToName(plat);
        Platform plt = ShareSDK.getPlatform(platName);
        return plt.isAuthValid();
    }

    //判断该平台的客户端是否已安装
    public static boolean isClientValid(int plat) {
        if (DEBUG) {
            System.out.println("isValid");
        }
        String platName = ShareSDK.platformIdToName(plat);
        Platform plt = ShareSDK.getPlatform(platName);
        return plt.isClientValid();
    }

    public static void showUser(int cbId, int plat) {
        if (DEBUG) {
            System.out.println("showUser");
        }

        // This is the same installation guard as in authorize: nothing is requested and no
        // callback follows when it fails.
        if(!isClientValid(plat)) {
            thPlatformManager.showToast("请先安装微信客户端！");
            return;
        }

        String platName = ShareSDK.platformIdToName(plat);
        thPlatformManager.toJsLog("showUser: " + platName);

        Platform plt = ShareSDK.getPlatform(platName);
        plt.setPlatformActionListener(new thShareSDKPlatformActionListener(cbId, cb));
        plt.SSOSetting(disableSSO);
        plt.showUser(null);
    }

    /**
     * configInfo is a JSON object of platform id to that platform's settings.
     */
    @SuppressWarnings("unchecked")
    public static void initSDKAndSetPlatfromConfig(String appKey, String appSecret, String configInfo) {
        ShareSDK.initSDK(app, appKey, appSecret);
        // Each key is a platform id written as a decimal string. For example, {"22":{...}} parses
        // 22, maps it to a name and stores that object as its settings. A non-numeric key throws
        // NumberFormatException and leaves the earlier entries applied. A value that is not a JSON
        // object fails the HashMap cast.
        for (Map.Entry<String, Object> entry : hashon.fromJson(configInfo).entrySet()) {
            String platName = ShareSDK.platformIdToName(Integer.parseInt(entry.getKey()));
            ShareSDK.setPlatformDevInfo(platName, (HashMap<String, Object>) entry.getValue());
        }
    }

    public static String getAuthInfo(int plat) {
        if (DEBUG) {
            System.out.println("getAuthInfo");
        }
        String platName = ShareSDK.platformIdToName(plat);
        thPlatformManager.toJsLog("getAuthInfo: " + platName);

        Platform plt = ShareSDK.getPlatform(platName);

        // The empty string, not null, is what callers get when the platform holds no valid
        // authorization.
        String authInfo = "";
        if (plt.isAuthValid()) {
            PlatformDb platInfo = plt.getDb();
            authInfo = platInfo.exportData();
        }

        return authInfo;
    }

    public static void shareContent(int cbId, int plat, String shareParams) {
        if (DEBUG) {
            System.out.println("share");
        }
        String platName = ShareSDK.platformIdToName(plat);
        HashMap<String, Object> map;

        Platform plt = ShareSDK.getPlatform(platName);
        // The listener is kept in a local so the catch block below can report failures through the
        // same callback id.
        thShareSDKPlatformActionListener listener = new thShareSDKPlatformActionListener(cbId, cb);
        plt.setPlatformActionListener(listener);
        try {
            // The conversion runs inside the try, so anything it throws reaches the listener.
            map = nativeMapToJavaMap(hashon.fromJson(shareParams));

            thPlatformManager.toJsLog("shareContent->" + platName + "__" + hashon.fromHashMap(map));
            Platform.ShareParams sp = new Platform.ShareParams(map);

            plt.SSOSetting(disableSSO);
            plt.share(sp);
        } catch (Throwable t) {
            // Failures while building params or sharing still reach JS through the listener, as an
            // error of the share action.
            listener.onError(plt, Platform.ACTION_SHARE, t);
        }
    }

    /**
     * 将传入的参数map转换成ShareSDK的ShareParams所需的键值格式
     */
    private static HashMap<String, Object> nativeMapToJavaMap(HashMap<String, Object> pars) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // content takes precedence over text when both are present. If neither is present, no text
        // key is written.
        if (pars.get("content") != null) {
            map.put("text", pars.get("content"));
        } else if (pars.get("text") != null) {
            map.put("text", pars.get("text"));
        }

        if (pars.get("image") != null) {
            String url = (String) pars.get("image");
            // A leading slash marks a local file, which goes to imagePath. Any other non-empty
            // string goes to imageUrl, and an empty string is dropped. A non-String value throws
            // ClassCastException, which shareContent catches and reports.
            if (url != null && url.startsWith("/")) {
                map.put("imagePath", url);
            } else if (!TextUtils.isEmpty(url)) {
                map.put("imageUrl", url);
            }
        }

        // containsKey is used here, unlike the other keys, so imageArray is copied even when its
        // value is null.
        if (pars.containsKey("imageArray")) {
            map.put("imageArray", pars.get("imageArray"));
        }

        if (pars.get("title") != null) {
            map.put("title", pars.get("title"));
        }

        if (pars.get("description") != null) {
            // The description parameter is renamed to the comment key.
            map.put("comment", pars.get("description"));
        }

        if (pars.get("url") != null) {
            map.put("url", pars.get("url"));
        }

        if (pars.get("titleUrl") != null) {
            map.put("titleUrl", pars.get("titleUrl"));
        }

        if (pars.get("site") != null) {
            map.put("site", pars.get("site"));
        }

        if (pars.get("siteUrl") != null) {
            map.put("siteUrl", pars.get("siteUrl"));
        }
        if (pars.get("musicUrl") != null) {
            map.put("musicUrl", pars.get("musicUrl"));
        }

        if (pars.get("extInfo") != null) {
            map.put("extInfo", pars.get("extInfo"));
        }

        if (pars.get("wxUserName") != null) {
            map.put("wxUserName", pars.get("wxUserName"));
        }
        if (pars.get("wxPath") != null) {
            map.put("wxPath", pars.get("wxPath"));
        }

        if (pars.get("wxWithShareTicket") != null) {
            map.put("wxWithShareTicket", pars.get("wxWithShareTicket"));
        }

        if (pars.get("wxMiniProgramType") != null) {
            map.put("wxMiniProgramType", pars.get("wxMiniProgramType"));
        }

        if (pars.get("type") != null) {
            // type is an integer, as a JSON number or a String. Anything else throws
            // NumberFormatException.
            int type = Integer.parseInt(String.valueOf(pars.get("type")));
            // Only 0 is remapped to Platform.SHARE_TEXT; every other value passes through
            // unchanged, so "type":4 becomes shareType 4.
            if (type == 0) {
                type = Platform.SHARE_TEXT;
            }
            map.put("shareType", type);
        }

        return map;
    }
}
