/*
 * Returns the ANDROID_ID secure setting, read through the context's content resolver, as the
 * device identifier.
 */
package common.oaid;

import android.content.Context;
import android.provider.Settings;

public class DevicesUtil {

    /**
     * 设备标识：取系统的 ANDROID_ID
     */
    public static String getIdfa(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
