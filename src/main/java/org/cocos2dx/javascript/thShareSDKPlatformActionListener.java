/*
 * Adapts the platform callbacks of the share SDK to a Handler.Callback. Success, failure and
 * cancel each build one map with status 1, 2 or 3 respectively. Success adds the result map and
 * failure adds the error text. The map is then serialized and delivered straight to the callback.
 */
package org.cocos2dx.javascript;

import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.tools.utils.Hashon;

import java.util.HashMap;

/**
 * Turns each answer of a platform into one JSON text (callback id, platform, action, status,
 * result or error) and hands it to the callback as a Message's obj.
 */
public class thShareSDKPlatformActionListener implements PlatformActionListener {
    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_FAIL = 2;
    private static final int STATUS_CANCEL = 3;
    /**
     * Echoed back unchanged in every answer so the receiver can match it to its request.
     */
    private final int cbId;
    private final Handler.Callback cb;

    public thShareSDKPlatformActionListener(int cbId, Handler.Callback cb) {
        this.cbId = cbId;
        this.cb = cb;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        HashMap<String, Object> map = answer(platform, action, STATUS_SUCCESS);
        map.put("res", res);
        send(map);
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        HashMap<String, Object> map = answer(platform, action, STATUS_FAIL);
        // String.valueOf writes a null message as the text "null", so the error key is always
        // present.
        map.put("error", String.valueOf(t.getMessage()));
        send(map);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        send(answer(platform, action, STATUS_CANCEL));
    }

    private HashMap<String, Object> answer(Platform platform, int action, int status) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("callbackId", cbId);
        // The platform goes out as the SDK's numeric id for its name, not as the name.
        map.put("platform", ShareSDK.platformNameToId(platform.getName()));
        map.put("action", action);
        map.put("status", status);
        return map;
    }

    private void send(HashMap<String, Object> map) {
        // No Handler is involved: handleMessage runs at once, on whatever thread the platform
        // answered on.
        Message msg = new Message();
        msg.obj = new Hashon().fromHashMap(map);
        cb.handleMessage(msg);
    }
}
