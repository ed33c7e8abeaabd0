/*
 * Wraps the analytics SDK in a lazily created singleton. init configures it once with the
 * application context, key and channel, and the activity's resume and pause calls are forwarded to
 * it. Two entry points record custom events, one from a JSON string and one from a ready map, and
 * both turn failures into error reports instead of throwing.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAnalyticsKit {

    private String appKey = "YOUR_UMENG_APPKEY";
    private String channel = "1";

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily and exactly once, with JVM class initialization making that thread safe.
     */
    private static class SingletonHolder {
        private static final AppAnalyticsKit instance = new AppAnalyticsKit();
    }

    public static AppAnalyticsKit getInstance() {
        return SingletonHolder.instance;
    }

    public void init() {
        UMConfigure.init(AppActivity.app, this.appKey, this.channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);

        UMConfigure.setLogEnabled(true);
    }

    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    // 支持自定义统计事件，data 为 JSON 对象字符串
    public void postDesignEvent(String event, String data) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // Only top-level keys are copied, so nested objects or arrays enter the map as
            // JSONObject or JSONArray values. Malformed data such as "{a:" throws before any event
            // is sent and is reported as an error instead; "{}" sends the event with an empty map.
            JSONObject jsonObject = new JSONObject(data);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, jsonObject.get(key));
            }
            MobclickAgent.onEventObject(AppActivity.getContext(), event, map);
        } catch (JSONException e) {
            MobclickAgent.reportError(AppActivity.getContext(), e);
        }
    }

    public void postDesignEventMap(String event, Map<String, Object> map) {
        try {
            MobclickAgent.onEventObject(AppActivity.getContext(), event, map);
        } catch (Exception e) {
            MobclickAgent.reportError(AppActivity.getContext(), e);
        }
    }

}
