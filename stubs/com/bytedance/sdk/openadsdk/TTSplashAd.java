/*
 * Stand-in for the ad SDK's splash ad: a plain view with a skip word; a tap skips it, otherwise
 * its time runs over after SHOW_MILLIS.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTSplashAd extends BaseAd {
    static final long SHOW_MILLIS = 5000;
    private final TextView view;

    TTSplashAd(Context context, AdSlot slot) {
        super(context, slot, 0);
        view = new TextView(context);
        view.setBackgroundColor(0xFF2F6FDE);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(title() + "\n跳过");
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(final AdInteractionListener listener) {
        final Runnable timeOver = listener::onAdTimeOver;
        main.post(() -> listener.onAdShow(view, interactionType));
        main.postDelayed(timeOver, SHOW_MILLIS);
        // Any tap on the view counts as a skip, so onAdClicked is never called in this stub.
        view.setOnClickListener(v -> {
            main.removeCallbacks(timeOver);
            listener.onAdSkip();
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
