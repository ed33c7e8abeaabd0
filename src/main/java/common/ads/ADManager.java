/*
 * Dispatches ad requests to CSJADManager when adType is "chuanshanjia"; each request is a JSON
 * string carrying adType and slotId, other types are ignored, and strings that fail to parse are
 * logged and dropped. Show requests fall back to AdHelper when CSJADManager shows no video or
 * returns no feed view. Returned feed views are kept in two static slots chosen by the JSON index.
 * sdkUpdatePageADPos repositions them through FrameLayout margins and sdkRemovePageAD clears them,
 * and feed showing, repositioning and removal all run on AppActivity.app's UI thread in posting
 * order.
 */
package common.ads;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONObject;

public class ADManager {
    private static final String TAG = "ADManager";

    /**
     * Recorded by showAd for index 0; sdkUpdatePageADPos moves it and sdkRemovePageAD nulls it.
     */
    private static View _pageAd0;
    /**
     * Holds the view for every index other than 0, so index 1 and index 7 share this slot.
     */
    private static View _pageAd1;

    public static void init() {
        CSJADManager.init();
    }

    public static void init2() {
        CSJADManager.init2();
    }

    public static void onDestroy() {
    }

    /**
     * 预加载激励视频
     */
    public static void loadVideoAd(final String params) {
        Log.d(TAG, "预加载激励视频广告 : " + params);
        String adType;
        String slotId;
        // getString throws when either key is missing, so both are required; the catch logs under
        // tag qire and returns before any load.
        try {
            JSONObject jsonObject = new JSONObject(params);
            adType = jsonObject.getString("adType");
            slotId = jsonObject.getString("slotId");
        } catch (Exception e) {
            Log.d("qire", "解析参数失败:" + e.toString());
            return;
        }

        // With no default branch, any adType except "chuanshanjia" ends here silently; the whole
        // params string travels on with the extracted slotId.
        switch (adType) {
            case "chuanshanjia":
                CSJADManager.loadCSJVideoAd(params, slotId);
                break;
        }
    }

    /**
     * 显示激励视频
     */
    public static void showVideoAd(String params) {
        Log.d(TAG, "显示激励视频广告 : " + params);
        String adType;
        String slotId;
        try {
            JSONObject jsonObject = new JSONObject(params);
            adType = jsonObject.getString("adType");
            slotId = jsonObject.getString("slotId");
        } catch (Exception e) {
            Log.d("qire", "解析参数失败:" + e.toString());
            return;
        }

        switch (adType) {
            case "chuanshanjia":
                // If CSJADManager.showCSJVideoAd returns false, AdHelper.showCSJVideoAd gets the
                // same params and slotId instead.
                if (!CSJADManager.showCSJVideoAd(slotId))
                    AdHelper.showCSJVideoAd(params, slotId);
                break;
        }
    }

    /**
     * 加载信息流广告
     */
    public static void loadImgTextAd(final String params) {
        Log.d(TAG, "加载信息流广告 : " + params);
        String adType;
        String slotId;
        try {
            JSONObject jsonObject = new JSONObject(params);
            adType = jsonObject.getString("adType");
            slotId = jsonObject.getString("slotId");
        } catch (Exception e) {
            Log.d("qire", "解析参数失败:" + e.toString());
            return;
        }

        switch (adType) {
            case "chuanshanjia":
                CSJADManager.loadCSJFreedAd(params, slotId);
                break;
        }
    }

    /**
     * 显示图文广告
     */
    public static void showImgTextAd(final String params) {
        Log.d(TAG, "显示广告 : " + params);
        // Parsing happens inside the posted Runnable, so a bad params string is only noticed and
        // logged after this method has returned.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String adType;
                String slotId;
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    adType = jsonObject.getString("adType");
                    slotId = jsonObject.getString("slotId");
                } catch (Exception e) {
                    Log.d("qire", "解析参数失败:" + e.toString());
                    return;
                }

                switch (adType) {
                    case "chuanshanjia":
                        View pageAd = CSJADManager.showCSJFreedAd(params, slotId);
                        // With a null view AdHelper.showCSJFreedAd takes over and no slot is
                        // written; otherwise showAd records the view under the index in params.
                        if (pageAd == null) {
                            Log.d(TAG, "穿山甲广告View为空");
                            AdHelper.showCSJFreedAd(params, slotId);
                        } else {
                            Log.d(TAG, "穿山甲广告View不为空");
                            showAd(params, pageAd);
                        }
                        break;
                }
            }
        });
    }

    /**
     * 修改广告位置
     */
    public static void sdkUpdatePageADPos(final String params) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int x;
                int y;
                int index;
                // x, y and index are all required. Index 0 targets _pageAd0 and any other value
                // targets _pageAd1; an empty target slot drops the update.
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    x = jsonObject.getInt("x");
                    y = jsonObject.getInt("y");
                    index = jsonObject.getInt("index");
                    if (index == 0) {
                        if (_pageAd0 == null) {
                            return;
                        }
                    } else {
                        if (_pageAd1 == null) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    Log.d("qire", "解析参数失败:" + e.toString());
                    return;
                }
                try {
                    if (index == 0) {
                        // The cast needs FrameLayout.LayoutParams, and another type or null params
                        // throws into the catch below. For x=100, y=40 the view gets leftMargin
                        // 100 and topMargin 40, which setLayoutParams applies.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _pageAd0.getLayoutParams();
                        layoutParams.leftMargin = x;
                        layoutParams.topMargin = y;
                        _pageAd0.setLayoutParams(layoutParams);
                    } else {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _pageAd1.getLayoutParams();
                        layoutParams.leftMargin = x;
                        layoutParams.topMargin = y;
                        _pageAd1.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    Log.d("qire", e.toString());
                }
            }
        });
    }

    /**
     * 移除所有广告
     */
    public static void sdkRemovePageAD(final String params) {

        // References are cleared on the UI thread, after any show or position update queued
        // before this call. Any position update after this returns early.
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _pageAd0 = null;
                _pageAd1 = null;
                AppActivity.app.removeAllAdView();
            }
        });
    }

    /**
     * 按 index 记录广告View
     */
    public static void showAd(final String params, final View ad) {
        // Reads only index; if params fails to parse or lacks it, the view is not recorded and
        // later position updates for it return early. Storing replaces any earlier view in the
        // same slot, and this method does not attach the view to any layout.
        int index;
        try {
            JSONObject jsonObject = new JSONObject(params);
            index = jsonObject.getInt("index");
        } catch (Exception e) {
            Log.d("qire", "解析参数失败:" + e.toString());
            return;
        }

        if (index == 0) {
            _pageAd0 = ad;
        } else {
            _pageAd1 = ad;
        }
    }
}
