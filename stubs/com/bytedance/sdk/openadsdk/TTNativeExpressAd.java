/*
 * Stand-in for the ad SDK's express (template) ad: render() makes a plain view and reports it at
 * the slot's express size, later on the main looper; a tap on it is a click.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTNativeExpressAd extends BaseAd {
    private ExpressAdInteractionListener listener;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot, int index) {
        super(context, slot, index);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        main.post(() -> {
            if (listener == null || destroyed) {
                return;
            }
            TextView view = new TextView(context);
            view.setBackgroundColor(0xFF2F6FDE);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setText(title());
            if (slot.expressWidth <= 0) {
                listener.onRenderFail(view, "express width must be above 0", 107);
                return;
            }
            view.setOnClickListener(v -> listener.onAdClicked(v, interactionType));
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
