/*
 * Stand-in for the ad SDK (no ad server is reachable here): set up once with the app id, it
 * hands out the ad manager. The ads it serves are made from each request's AdSlot.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static void init(Context context, String appId) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("appId is required");
        }
        sManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        if (sManager == null) {
            throw new IllegalStateException("TTAdSdk.init has not run");
        }
        return sManager;
    }
}
