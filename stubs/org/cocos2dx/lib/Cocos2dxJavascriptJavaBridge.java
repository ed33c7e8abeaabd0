/*
 * Stand-in for the Cocos2d-x JS bridge: there is no JS engine here, so each script is logged
 * under the tag "JSBridge" instead of being run.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "JSBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}
