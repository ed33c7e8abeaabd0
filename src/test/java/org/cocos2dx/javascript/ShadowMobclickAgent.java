/*
 * Replaces Umeng's MobclickAgent under Robolectric. Each shadowed static method appends one line
 * to a shared static list, and the tests read that list to check what the app reported.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records what reaches Umeng's MobclickAgent: its store keeps the first test's context, so the
 * tests read the calls here instead.
 */
@Implements(MobclickAgent.class)
public class ShadowMobclickAgent {
    /**
     * Entries keep call order and never include the context argument. Nothing here empties the
     * list, so a reader must clear it or skip earlier entries between tests.
     */
    static final List<String> calls = new ArrayList<String>();

    @Implementation
    protected static void onEventObject(Context context, String event, Map<String, Object> map) {
        // The map is written with its own toString, so the entry's text follows the map's
        // iteration order, e.g. "event share {id=3}".
        calls.add("event " + event + " " + map);
    }

    @Implementation
    protected static void reportError(Context context, Throwable error) {
        // Only the simple class name is kept, e.g. "error IllegalStateException"; the message is
        // dropped.
        calls.add("error " + error.getClass().getSimpleName());
    }

    @Implementation
    protected static void onResume(Context context) {
        calls.add("resume");
    }

    @Implementation
    protected static void onPause(Context context) {
        calls.add("pause");
    }
}
