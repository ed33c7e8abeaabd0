package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts AppActivity as the launcher does, and reads what reached the JS bridge stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public abstract class AppTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startApp() {
        // thPlatformManager.init keeps the first activity only; each test starts its own.
        thPlatformManager.app = null;
        ShadowMobclickAgent.calls.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The scripts sent to the JS bridge so far. */
    protected static List<String> js() {
        idle();
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /** The JSON argument of each call of func('...') sent to the JS bridge. */
    protected static List<JSONObject> jsArgs(String func) throws JSONException {
        List<JSONObject> args = new ArrayList<JSONObject>();
        for (String script : js()) {
            if (script.startsWith(func + "('")) {
                args.add(new JSONObject(script.substring(func.length() + 2, script.length() - 2)));
            }
        }
        return args;
    }

    /** The layers on the engine's content view: 0 ads of AppActivity, 1 feed ads, 2 splash. */
    protected static FrameLayout layer(int index) {
        return (FrameLayout) Cocos2dxActivity.getContentView().getChildAt(index);
    }
}
