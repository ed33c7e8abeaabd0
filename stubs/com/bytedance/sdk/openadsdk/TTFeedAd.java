/*
 * Stand-in for the ad SDK's feed ad: a native ad whose video material plays in a plain view.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTFeedAd extends TTNativeAd {

    TTFeedAd(Context context, AdSlot slot, int index) {
        super(context, slot, index);
    }

    public View getAdView() {
        if (imageMode != IMAGE_MODE_VIDEO) {
            return null;
        }
        TextView player = new TextView(context);
        player.setBackgroundColor(Color.BLACK);
        player.setTextColor(Color.WHITE);
        player.setGravity(Gravity.CENTER);
        player.setText("▶ " + getTitle());
        return player;
    }
}
