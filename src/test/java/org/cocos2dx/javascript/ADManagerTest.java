/*
 * Drives ADManager's static entry points with JSON params, as the scripts would. Each test checks
 * what appears on layer 0 and what reaches the JS bridge. Load-then-show cases idle the main
 * looper between calls. Show-without-load cases advance the clock 1000 ms so the delayed show
 * attempts can run.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.chaosu.idiom.R;

import common.ads.ADManager;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import pl.droidsonroids.gif.GifImageView;

/**
 * The ads the scripts ask of ADManager, with JSON text params.
 */
public class ADManagerTest extends AppTestBase {

    /**
     * Places the ad at 10,20 with size 600x400 at index 0; justImg is written as a bare JSON
     * boolean.
     */
    private static String feedParams(String slotId, String name, boolean justImg) {
        return "{\"adType\":\"chuanshanjia\",\"slotId\":\"" + slotId + "\",\"x\":10,\"y\":20,\"w\":600,\"h\":400,"
                + "\"index\":0,\"name\":\"" + name + "\",\"justImg\":" + justImg + "}";
    }

    /**
     * Idles after the load so its answer arrives before the show, then returns the first child of
     * layer 0. This assumes the layer was empty.
     */
    private static View showLoadedImgTextAd(String params) {
        ADManager.loadImgTextAd(params);
        idle();
        ADManager.showImgTextAd(params);
        idle();
        return layer(0).getChildAt(0);
    }

    /** Glide decodes on its own threads: idles the main looper until the view has a drawable, at most 5 s. */
    private static ImageView awaitImage(View ad, int id) throws InterruptedException {
        ImageView view = (ImageView) ad.findViewById(id);
        // 100 rounds of 50 ms give the 5 s bound. The loop stops early once a drawable is set, and
        // the view is returned either way, so callers assert non-null themselves.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return view;
    }

    @Test
    public void loadedVideoAdPlaysAndAnswersOnClose() {
        String params = "{\"adType\":\"chuanshanjia\",\"slotId\":\"v1\",\"tip\":\"it's\"}";
        ADManager.loadVideoAd(params);
        idle();
        ADManager.showVideoAd(params);
        // The params sit inside single quotes in the script, so the apostrophe in tip comes back
        // backslash-escaped.
        assertEquals(Collections.singletonList("AdUtil.onVideoAdBack('"
                + params.replace("'", "\\'") + "')"), js());
    }

    @Test
    public void videoAdNeverLoadedIsLoadedThenPlayed() {
        String params = "{\"adType\":\"chuanshanjia\",\"slotId\":\"v2\"}";
        ADManager.showVideoAd(params);
        // 1000 ms leaves room for several delayed show attempts after the load that show started.
        idleFor(1000);
        assertEquals(Collections.singletonList("AdUtil.onVideoAdBack('" + params + "')"), js());
    }

    @Test
    public void paramsWithoutSlotIdAreLoggedAndDropped() {
        ADManager.showVideoAd("{\"adType\":\"chuanshanjia\"}");
        idleFor(1000);
        assertEquals(Collections.emptyList(), js());
        // The bad params are only logged under tag qire; no script goes out.
        assertTrue(ShadowLog.getLogsForTag("qire").get(0).msg.startsWith("解析参数失败"));
    }

    @Test
    public void loadedImgTextAdIsPlacedFilledMovedAndRemoved() throws InterruptedException {
        View ad = showLoadedImgTextAd(feedParams("f1", "lottory0", false));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        // x, y, w and h become left margin, top margin, width and height.
        assertArrayEquals(new int[]{10, 20, 600, 400}, new int[]{lp.leftMargin, lp.topMargin, lp.width, lp.height});
        assertEquals("广告 f1-1", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("广告位 f1 的第 1 条广告", ((TextView) ad.findViewById(R.id.tv_des)).getText().toString());
        assertEquals("查看详情", ((TextView) ad.findViewById(R.id.tv_state)).getText().toString());
        assertNotNull(awaitImage(ad, R.id.iv_icon).getDrawable());
        ImageView poster = awaitImage(ad, R.id.iv_poster);
        assertEquals(View.VISIBLE, poster.getVisibility());
        assertNotNull(poster.getDrawable());

        // the ad recorded for index 0 moves
        ADManager.sdkUpdatePageADPos("{\"x\":5,\"y\":6,\"index\":0}");
        idle();
        lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        // x and y of the update become the new margins of the ad shown with index 0.
        assertArrayEquals(new int[]{5, 6}, new int[]{lp.leftMargin, lp.topMargin});

        // every ad view goes
        ADManager.sdkRemovePageAD("{}");
        idle();
        assertEquals(0, layer(0).getChildCount());
    }

    @Test
    public void imgTextAdNeverLoadedIsShownOnceLoaded() {
        ADManager.showImgTextAd(feedParams("f2", "sign", true));
        idleFor(1000);
        View ad = layer(0).getChildAt(0);
        assertEquals("10000", ad.getTag());
        assertEquals("广告 f2-1", ((TextView) ad.findViewById(R.id.tv_title)).getText().toString());

        ADManager.sdkUpdatePageADPos("{\"x\":7,\"y\":8,\"index\":0}");
        idle();
        assertEquals(7, ((FrameLayout.LayoutParams) ad.getLayoutParams()).leftMargin);
    }

    @Test
    public void signPositionGetsTheSignLayout() {
        View ad = showLoadedImgTextAd(feedParams("f4", "sign0", false));
        // The sign layout wraps ll_container rather than being it, so the root carries another id.
        assertNotEquals(R.id.ll_container, ad.getId());
        assertNotNull(ad.findViewById(R.id.ll_container));
    }

    @Test
    public void awardPopGetsTheAssetFontAndItsGif() {
        View ad = showLoadedImgTextAd(feedParams("f3", "awardPop0", false));
        // awardPop ads take the full height instead of the 400 from params.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().height);
        assertTrue(ad.findViewById(R.id.gif_iv) instanceof GifImageView);
        assertNotNull(((GifImageView) ad.findViewById(R.id.gif_iv)).getDrawable());
        Typeface face = ((TextView) ad.findViewById(R.id.tv_state)).getTypeface();
        // A non-default typeface shows the asset font was applied.
        assertNotEquals(Typeface.DEFAULT, face);
        assertTrue(ad.findViewById(R.id.iv_icon) instanceof ImageView);
    }

    @Test
    public void init2AsksTheSdkPermissions() {
        // init2 asks for both permissions in one request, in this order.
        ADManager.init2();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
