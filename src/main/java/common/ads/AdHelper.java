/*
 * Starts an ad load, then polls on the main thread until the ad can be shown. The video form shows
 * by slot. The page form shows a view, which goes to ADManager for placement. Each call runs its
 * own poll chain, which ends at the first success or after RETRIES tries spaced RETRY_MILLIS
 * apart.
 */
package common.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

/**
 * 没有预加载的广告时：先加载，加载完成后再显示
 */
public class AdHelper {
    private static final int RETRY_MILLIS = 300;
    private static final int RETRIES = 10;
    /**
     * Bound to the main looper, so every show attempt runs on the UI thread whatever thread
     * called.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    public static void showCSJVideoAd(final String params, final String slotId) {
        CSJADManager.loadCSJVideoAd(params, slotId);
        showWhenLoaded(() -> CSJADManager.showCSJVideoAd(slotId), RETRIES);
    }

    public static void showCSJFreedAd(final String params, final String slotId) {
        CSJADManager.loadCSJFreedAd(params, slotId);
        showWhenLoaded(() -> {
            View pageAd = CSJADManager.showCSJFreedAd(params, slotId);
            if (pageAd != null) {
                ADManager.showAd(params, pageAd);
            }
            return pageAd != null;
        }, RETRIES);
    }

    /**
     * The load answers later, so the show is tried again until it finds the ad or the retries
     * run out.
     */
    private static void showWhenLoaded(final BooleanSupplier show, final int retries) {
        mHandler.postDelayed(() -> {
            // The first try comes 300 ms after the call, not at once. With 10 retries the tries
            // fall at 300, 600, …, 3000 ms, and after the last one the chain stops silently.
            if (!show.getAsBoolean() && retries > 1) {
                showWhenLoaded(show, retries - 1);
            }
        }, RETRY_MILLIS);
    }
}
