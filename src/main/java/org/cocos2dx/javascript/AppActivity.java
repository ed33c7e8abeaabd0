/*
 * Hosts the engine's activity and publishes itself in the static app field, which the platform,
 * share and ad code read. On create it sets up analytics and lays one full-size FrameLayout over
 * the engine's content view for ads. It then initializes ADManager and hands the SDK's native
 * loader to thPlatformManager. Resume and pause go to analytics; destroy goes to ADManager first.
 * A permission request ends with one granted-or-denied answer passed to
 * thPlatformManager.onPermissionCall.
 */
package org.cocos2dx.javascript;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import common.ads.ADManager;
import common.ads.CSJADManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    private static final int PERMISSION_REQUEST = 100;
    public static AppActivity app;
    // 广告View所在的层，盖在引擎的View之上
    private FrameLayout mAdLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the init calls below, since they can reach AppActivity.app, as
        // TTAdManagerHolder.get does.
        app = this;
        thPlatformManager.init(this);
        thShareSDKWrapper.init(this);
        AppAnalyticsKit.getInstance().init();

        mAdLayer = new FrameLayout(this);
        // Added before ad_initNative, so this layer is child 0 of the content view and the feed
        // and splash layers follow at 1 and 2.
        getContentView().addView(mAdLayer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 穿山甲 SDK 在第一次取管理器时初始化
        ADManager.init();
        thPlatformManager.ad_initNative(CSJADManager.mTTAdNative);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalyticsKit.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppAnalyticsKit.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        // ADManager cleans up while the activity is still alive, before the superclass tears it
        // down.
        ADManager.onDestroy();
        super.onDestroy();
    }

    public void addAd(View adView, FrameLayout.LayoutParams params) {
        mAdLayer.addView(adView, params);
    }

    public void removeAllAdView() {
        mAdLayer.removeAllViews();
    }

    /**
     * 申请 manifest 中声明的危险权限，结果交给 thPlatformManager.onPermissionCall
     */
    public void startPermission() {
        List<String> missing = new ArrayList<String>();
        PackageManager pm = getPackageManager();
        try {
            for (String permission : pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (isDangerous(pm, permission)
                        && checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "startPermission", e);
        }
        // An empty list counts as granted with no dialog. That includes the case where the package
        // lookup failed and the loop never ran.
        if (missing.isEmpty()) {
            thPlatformManager.onPermissionCall(PackageManager.PERMISSION_GRANTED);
        } else {
            // The answer returns in onRequestPermissionsResult under PERMISSION_REQUEST.
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    private static boolean isDangerous(PackageManager pm, String permission) {
        try {
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            // Only the base level is compared, so extra protection flags are masked off. For
            // example, dangerous plus any flag still counts as dangerous.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // 系统没有定义的权限无法申请
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass.
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        // One denial makes the whole answer denied; grants {GRANTED, DENIED} give
        // PERMISSION_DENIED. An empty grantResults, which Android gives when the request is
        // interrupted, leaves it granted.
        int result = PackageManager.PERMISSION_GRANTED;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                result = PackageManager.PERMISSION_DENIED;
            }
        }
        thPlatformManager.onPermissionCall(result);
    }
}
