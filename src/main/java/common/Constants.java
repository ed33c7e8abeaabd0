/*
 * Shared constants: two app identifiers, string keys for stored or passed values, and the two
 * limits of a video duration setting, a minimum of 5 and a maximum of 60.
 */
package common;

public class Constants {
    public static final String APPID = "YOUR_APP_ID";
    public static final String BuglyAppID = "YOUR_BUGLY_APP_ID";
    public static final String KEY_ICODE = "KeyICode";
    public static final String KEY_ICODE_VALUE = "KeyICodeValue";
    public static final String KEY_UPID = "UpId";
    public static final String MAX_VIDEO_DURATION = "maxVideoDuration";
    public static final String POS_ID = "pos_id";

    public static final int VIDEO_DURATION_SETTING_MAX = 60;
    public static final int VIDEO_DURATION_SETTING_MIN = 5;
}
