/*
 * Stand-in for the ad SDK's loader: each load answers later on the main looper, as the real SDK
 * does, with ads made from the AdSlot (code id, count, sizes, reward); an empty code id answers
 * onError.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

public class TTAdNative {
    static final int ERROR_CODE_ID = 40006;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(context, slot));
            // Cached is reported straight after the load here, where the real SDK reports it only
            // once the video has downloaded.
            listener.onRewardVideoCached();
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        answer(slot, listener, () -> listener.onFeedAdLoad(ads(slot, i -> new TTFeedAd(context, slot, i))));
    }

    public void loadNativeAd(final AdSlot slot, final NativeAdListener listener) {
        answer(slot, listener, () -> listener.onNativeAdLoad(ads(slot, i -> new TTNativeAd(context, slot, i))));
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, () -> listener.onNativeExpressAdLoad(ads(slot, i -> new TTNativeExpressAd(context, slot, i))));
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        loadSplashAd(slot, listener, 0);
    }

    /**
     * Nothing here is fetched, so the answer always comes before any timeout.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        answer(slot, listener, () -> listener.onSplashAdLoad(new TTSplashAd(context, slot)));
    }

    private static <T> List<T> ads(AdSlot slot, IntFunction<T> make) {
        List<T> ads = new ArrayList<T>();
        // This always gives exactly adCount ads (1 to 3), while the real SDK may fill fewer than
        // asked.
        for (int i = 0; i < slot.adCount; i++) {
            ads.add(make.apply(i));
        }
        return ads;
    }

    /**
     * A load without a listener only warms the cache, so nothing answers it.
     */
    private void answer(final AdSlot slot, final ErrorListener listener, final Runnable load) {
        if (listener == null) {
            return;
        }
        main.post(() -> {
            if (slot.codeId == null || slot.codeId.isEmpty()) {
                listener.onError(ERROR_CODE_ID, "code id is empty");
            } else {
                load.run();
            }
        });
    }

    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface NativeAdListener extends ErrorListener {
        void onNativeAdLoad(List<TTNativeAd> ads);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
