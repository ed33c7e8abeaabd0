/*
 * Stand-in for the ad SDK's rewarded video: showing it plays it through at once, then grants
 * the slot's reward and closes.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public class TTRewardVideoAd extends BaseAd {
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(Context context, AdSlot slot) {
        super(context, slot, 0);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the activity and shows nothing, unlike the real SDK, which plays the video there and
     * calls back as the user watches.
     */
    public void showRewardVideoAd(Activity activity) {
        if (listener == null) {
            return;
        }
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
        listener.onAdClose();
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

        void onSkippedVideo();
    }
}
