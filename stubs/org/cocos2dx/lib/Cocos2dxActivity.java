/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project): its
 * content is one FrameLayout where the engine's GL view would sit, and the GL thread is the main
 * looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;
    private static FrameLayout sFrameLayout;
    private final Handler mGLHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        sFrameLayout = new FrameLayout(this);
        setContentView(sFrameLayout);
    }

    public static Context getContext() {
        return sContext;
    }

    public static FrameLayout getContentView() {
        return sFrameLayout;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLHandler.post(runnable);
    }
}
