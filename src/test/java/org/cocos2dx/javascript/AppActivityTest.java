/*
 * Starts the activity and prints its layers, the ad loader, the analytics calls and the scripts
 * sent, for reading in the test output. It then checks that start published the activity to the
 * three static app fields and created the ad loader. It also checks that exactly three layers were
 * added and that only resume and pause reached analytics across pause and destroy.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import common.ads.CSJADManager;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;

public class AppActivityTest extends AppTestBase {

    @Test
    public void startSetsEveryPartGoing() {
        thPlatformManager.toJsLog("started");
        ViewGroup content = Cocos2dxActivity.getContentView();
        // Labels go by child index, so a fourth child would throw before the count assertion.
        String[] layers = {"ads of AppActivity.addAd", "feed ads", "splash ads"};
        System.out.println("AppActivity started; layers on the engine's content view:");
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            System.out.println("  " + i + ": " + child.getClass().getSimpleName() + " " + child.getWidth() + "x"
                    + child.getHeight() + " (" + layers[i] + ")");
        }
        System.out.println("ad SDK loader: " + CSJADManager.mTTAdNative);
        System.out.println("Umeng <- " + ShadowMobclickAgent.calls);
        for (String script : js()) {
            System.out.println("JS bridge <- " + script);
        }

        assertSame(activity, AppActivity.app);
        assertSame(activity, thPlatformManager.app);
        assertSame(activity, thShareSDKWrapper.app);
        assertNotNull(CSJADManager.mTTAdNative);
        // the ad layer, then the feed and splash layers of ad_initNative
        assertEquals(3, content.getChildCount());
        // Pausing and destroying here shows which lifecycle steps reach analytics.
        controller.pause().destroy();
        // Destroy adds no analytics call; resume came from setup.
        assertEquals(Arrays.asList("resume", "pause"), ShadowMobclickAgent.calls);
    }
}
