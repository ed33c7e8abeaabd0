package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import common.ads.CSJADManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsEveryPartGoing() {
        thPlatformManager.app = null;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        thPlatformManager.toJsLog("started");
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = Cocos2dxActivity.getContentView();
        System.out.println("AppActivity content view:");
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            System.out.println("  layer " + i + ": " + child.getClass().getSimpleName() + " " + child.getWidth() + "x" + child.getHeight());
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSBridge")) {
            System.out.println("JS bridge <- " + item.msg);
        }

        assertSame(activity, AppActivity.app);
        assertSame(activity, thPlatformManager.app);
        assertSame(activity, thShareSDKWrapper.app);
        assertNotNull(CSJADManager.mTTAdNative);
        // the ad layer, then the feed and splash layers of ad_initNative
        assertEquals(3, content.getChildCount());
        controller.pause().stop().destroy();
    }
}
