/*
 * Stand-in for one platform of the share and sign-in service. Without a reachable service,
 * authorize stores a new token in the platform's db, showUser answers the stored user and share
 * answers with the params it was given; a platform with no settings answers with an error.
 */
package cn.sharesdk.framework;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final String clientPackage;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    public boolean isClientValid() {
        try {
            ShareSDK.context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isAuthValid() {
        return db.getToken() != null;
    }

    /**
     * removeCookie is ignored in this stub, while the real Platform also clears the web login
     * cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void authorize() {
        if (signIn(ACTION_AUTHORIZING)) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    /**
     * account is ignored in this stub, which always answers the stored user; the real SDK looks up
     * the given account when it is not null.
     */
    public void showUser(String account) {
        if (signIn(ACTION_USER_INFOR)) {
            listener.onComplete(this, ACTION_USER_INFOR, db.getAll());
        }
    }

    public void share(ShareParams params) {
        if (ready(ACTION_SHARE)) {
            listener.onComplete(this, ACTION_SHARE, params.params);
        }
    }

    private boolean signIn(int action) {
        if (isAuthValid()) {
            return true;
        }
        if (!ready(action)) {
            return false;
        }
        db.putAuthorization(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        return true;
    }

    private boolean ready(int action) {
        if (!ShareSDK.devInfos.containsKey(name)) {
            listener.onError(this, action, new IllegalStateException(name + " has no settings"));
            return false;
        }
        if (!ssoDisabled && !isClientValid()) {
            listener.onError(this, action, new IllegalStateException(name + " client is not installed"));
            return false;
        }
        return true;
    }

    public static class ShareParams {
        private final HashMap<String, Object> params;

        public ShareParams(HashMap<String, Object> params) {
            this.params = new HashMap<String, Object>(params);
        }
    }
}
