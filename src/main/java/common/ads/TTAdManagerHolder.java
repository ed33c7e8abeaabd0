/*
 * Initializes the ad SDK with the app context and app id on the first get, then returns the SDK's
 * manager.
 */
package common.ads;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import common.Constants;

import org.cocos2dx.javascript.AppActivity;

/**
 * 穿山甲 SDK 只初始化一次，之后都返回同一个管理器
 */
public class TTAdManagerHolder {
    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            // Reads AppActivity.app, so get must follow AppActivity.onCreate.
            TTAdSdk.init(AppActivity.app.getApplicationContext(), Constants.APPID);
            sInit = true;
        }
        return TTAdSdk.getAdManager();
    }
}
