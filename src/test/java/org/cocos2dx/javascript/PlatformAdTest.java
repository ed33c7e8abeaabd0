/*
 * Calls thPlatformManager's ad entry points as the scripts would and reads every answer from the
 * JS bridge. Each answer is one call of the named callback function, whose JSON argument holds
 * key, funcType and any ad fields. Splash ads go on layer 2. Feed ads go on layer 1, one level
 * down inside a key layer. Interaction, banner and reward video ads are checked through their
 * answers alone.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The ads the scripts ask of thPlatformManager; each answer goes to the JS function
 * named by callback.
 */
public class PlatformAdTest extends AppTestBase {

    /**
     * Reduces each answer to key:funcType, such as splash:onAdShow, so a whole sequence compares
     * in one assertEquals.
     */
    private static List<String> funcTypes(String callback) throws JSONException {
        List<String> types = new ArrayList<String>();
        for (JSONObject arg : jsArgs(callback)) {
            types.add(arg.getString("key") + ":" + arg.getString("funcType"));
        }
        return types;
    }

    @Test
    public void splashShowsInTheTopLayerUntilSkipped() throws JSONException {
        thPlatformManager.ad_loadSplashAd("splash", "", "onSplash");
        idle();
        assertEquals(1, layer(2).getChildCount());
        // A click on the splash view counts as a skip: it answers onAdSkip and empties the layer.
        layer(2).getChildAt(0).performClick();
        assertEquals(Arrays.asList("splash:onSplashAdLoad", "splash:onAdShow", "splash:onAdSkip"), funcTypes("onSplash"));
        assertEquals(0, layer(2).getChildCount());
    }

    @Test
    public void splashTimeOverClearsIt() throws JSONException {
        thPlatformManager.ad_loadSplashAd("splash", "", "onSplash");
        // 6000 ms with no click lets the splash run out, so it ends with onAdTimeOver instead.
        idleFor(6000);
        assertEquals(Arrays.asList("splash:onSplashAdLoad", "splash:onAdShow", "splash:onAdTimeOver"), funcTypes("onSplash"));
        assertEquals(0, layer(2).getChildCount());
    }

    @Test
    public void splashWithJsonArgIsSkipped() throws JSONException {
        // A non-empty second argument, here "{}", makes the call answer onAdSkip at once, with no
        // load and no view.
        thPlatformManager.ad_loadSplashAd("splash", "{}", "onSplash");
        idle();
        assertEquals(Arrays.asList("splash:onAdSkip"), funcTypes("onSplash"));
        assertEquals(0, layer(2).getChildCount());
    }

    @Test
    public void rewardVideoPlaysThroughAndRewards() throws JSONException {
        // The JSON argument carries the orientation and the reward name and amount that come back
        // in onRewardVerify.
        thPlatformManager.ad_loadRewardVideoAd("video", "{\"orientation\":1,\"rewardName\":\"金币\",\"rewardAmount\":5}", "onVideo");
        idle();
        assertEquals(Arrays.asList("video:onRewardVideoAdLoad", "video:onVideoComplete", "video:onRewardVerify",
                "video:onAdClose", "video:onRewardVideoCached"), funcTypes("onVideo"));
        // Index 2 is onRewardVerify in the order checked above.
        JSONObject verify = jsArgs("onVideo").get(2);
        assertTrue(verify.getBoolean("rewardVerify"));
        assertEquals(5, verify.getInt("rewardAmount"));
        assertEquals("金币", verify.getString("rewardName"));
        // A completed video also posts analytics event ad_stimulate; resume came from activity
        // setup.
        assertEquals(Arrays.asList("resume", "event ad_stimulate {onVideoComplete=1}"), ShadowMobclickAgent.calls);
    }

    @Test
    public void interactionAdSendsItsFields() throws JSONException {
        thPlatformManager.ad_loadInteractionAd("inter", "i1", "onInter");
        idle();
        JSONObject ad = jsArgs("onInter").get(0);
        assertEquals("onNativeAdLoad", ad.getString("funcType"));
        assertEquals("广告 i1-1", ad.getString("title"));
        assertEquals("广告位 i1 的第 1 条广告", ad.getString("description"));
        assertEquals("查看", ad.getString("buttonText"));
        // url is a local file URL and icon ends in icon.png.
        assertTrue(ad.getString("url").startsWith("file:"));
        assertTrue(ad.getString("icon").endsWith("icon.png"));
    }

    @Test
    public void interactionAdWithoutCodeIdAnswersError() throws JSONException {
        // An empty code id answers onError with a message instead of loading.
        thPlatformManager.ad_loadInteractionAd("inter", "", "onInter");
        idle();
        JSONObject error = jsArgs("onInter").get(0);
        assertEquals("onError", error.getString("funcType"));
        assertEquals("code id is empty", error.getString("message"));
    }

    @Test
    public void bannerAdSendsItsFields() throws JSONException {
        // With an empty code id the banner still loads, from slot 901121423 as its title shows.
        thPlatformManager.ad_loadBannerAd("banner", "", 2, "onBanner");
        idle();
        JSONObject ad = jsArgs("onBanner").get(0);
        assertEquals("onNativeAdLoad", ad.getString("funcType"));
        assertEquals("广告 901121423-1", ad.getString("title"));
        assertTrue(ad.getString("url").endsWith("image.png"));
        // This image ad sends no videoImage key.
        assertFalse(ad.has("videoImage"));
    }

    @Test
    public void feedAdIsPlacedMovedClickedAndRemoved() throws JSONException {
        // refreshPosCall names the function that is told the key and index once the ad is placed.
        thPlatformManager.ad_showFeedAd("panelQd", "{\"adId\":\"e1\",\"x\":10,\"y\":20,\"w\":600,\"h\":300,"
                + "\"index\":0,\"refreshPosCall\":\"refreshPos\"}");
        idle();
        // Layer 1 holds a layer for the key, and that layer holds the ad view.
        ViewGroup keyLayer = (ViewGroup) layer(1).getChildAt(0);
        View ad = keyLayer.getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertArrayEquals(new int[]{10, 20}, new int[]{lp.leftMargin, lp.topMargin});
        JSONObject refresh = jsArgs("refreshPos").get(0);
        assertEquals("panelQd", refresh.getString("key"));
        assertEquals(0, refresh.getInt("index"));

        // Moves the ad at index 0 of key panelQd to margins 30 and 40.
        thPlatformManager.ad_updatePosFeedAd("panelQd", 0, 30, 40);
        idle();
        lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertArrayEquals(new int[]{30, 40}, new int[]{lp.leftMargin, lp.topMargin});

        ad.performClick();
        // A click on a panelQd ad posts analytics event ad_qd with count 1.
        assertTrue(ShadowMobclickAgent.calls.contains("event ad_qd {count=1}"));

        thPlatformManager.ad_removeFeedAd("panelQd");
        idle();
        assertEquals(0, keyLayer.getChildCount());
    }

    @Test
    public void feedAdLoadsAgainAfterAFailedLoadOrRender() {
        String failedLoad = "{\"adId\":\"\",\"x\":10,\"y\":20,\"w\":600,\"h\":300,\"index\":0,\"refreshPosCall\":\"refreshPos\"}";
        // The empty adId makes this load fail.
        thPlatformManager.ad_showFeedAd("panelJs", failedLoad);
        idle();
        // Width 0 makes this one fail at render.
        thPlatformManager.ad_showFeedAd("panelJs", failedLoad.replace("\"\"", "\"e2\"").replace("600", "0"));
        idle();
        thPlatformManager.ad_showFeedAd("panelJs", failedLoad.replace("\"\"", "\"e2\""));
        idle();
        // After a failed load and a failed render, the third call still places exactly one ad, so
        // neither failure leaves a view behind or blocks later shows.
        assertEquals(1, ((ViewGroup) layer(1).getChildAt(0)).getChildCount());
    }
}
