/*
 * Checks thPlatformManager's device, file, window and JS bridge calls, and AppAnalyticsKit's
 * design events, using Robolectric shadows of the system services. Each test first sets the
 * shadowed state it needs. It then makes the call and reads the result back from the shadow, the
 * JS bridge log or the recorded analytics calls.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * The platform calls of thPlatformManager and the events of AppAnalyticsKit.
 */
public class PlatformTest extends AppTestBase {

    @Test
    public void versionIsNameDotCode() {
        assertEquals("1.0.2", thPlatformManager.getVersion());
    }

    @Test
    public void imeiIsTheDeviceId() {
        // getIMEI returns ANDROID_ID, so setting that secure value is enough.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1c0a9e");
        assertEquals("5d1c0a9e", thPlatformManager.getIMEI());
    }

    @Test
    public void clipboardSendsItsFirst30CharsEscaped() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is 36 characters. The script keeps the first 30, "it's
        // 0123456789012345678901234", and backslash-escapes the quote inside its single-quoted
        // argument.
        cm.setPrimaryClip(ClipData.newPlainText("code", "it's 0123456789012345678901234567890"));
        thPlatformManager.copyClipboardToText();
        assertEquals(Collections.singletonList("clipboardToTextCall('it\\'s 0123456789012345678901234')"), js());
    }

    @Test
    public void installAppViewsTheApkThroughTheFileProvider() {
        // The file sits under the writable path, which the file provider maps to a content URI
        // under download.
        thPlatformManager.installApp(thPlatformManager.getWritablePath() + "game.apk");
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.app.chaosu.idiom.android7.fileprovider/download/game.apk", intent.getDataString());
        // The package-archive MIME type makes the view intent an install.
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void chmodOpensTheFolderAndFileToOthers() throws Exception {
        File apk = new File(thPlatformManager.getWritablePath(), "game.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        thPlatformManager.chmod(apk.getPath());
        // rwx---r-x is 0705 and rw----r-- is 0604. Others gain read and execute on the folder and
        // read on the file, while group gets nothing.
        assertEquals("rwx---r-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.getParentFile().toPath())));
        assertEquals("rw----r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(apk.toPath())));
    }

    @Test
    public void translucentStatusMakesTheBarTransparent() {
        thPlatformManager.translucentStatus();
        int flags = activity.getWindow().getAttributes().flags;
        // The translucent flag is cleared and the window draws the bar background itself, in
        // transparent color.
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0);
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        // These layout flags let content extend under the status bar while keeping insets stable.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void signalLevelComesFromWifiOrTheCellListener() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // GSM asu 10 is -93 dBm
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).build())).build());
        // On a mobile network the level comes from the telephony signal strength, and -93 dBm
        // gives 3.
        assertEquals(3, thPlatformManager.getSingnalLevel());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-75);
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // On wifi the level comes from the connection's RSSI instead, and -75 gives 2.
        assertEquals(2, thPlatformManager.getSingnalLevel());
    }

    @Test
    public void showToastShowsTheText() {
        thPlatformManager.showToast("已复制");
        idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startPermissionAsksTheDangerousOnes() {
        for (String name : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET}) {
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            // INTERNET is normal, so only READ_PHONE_STATE passes the base-level dangerous test
            // and is asked for.
            info.protectionLevel = name.equals(Manifest.permission.INTERNET)
                    ? PermissionInfo.PROTECTION_NORMAL : PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(activity.getPackageManager()).addPermissionInfo(info);
        }
        thPlatformManager.startPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void writablePathIsTheDownloadFolder() {
        // The trailing slash lets a file name be appended directly, as the install test does.
        assertTrue(thPlatformManager.getWritablePath().endsWith("/download/"));
    }

    @Test
    public void jsCallsSendEscapedJson() throws JSONException {
        HashMap<String, Object> data = thPlatformManager.jsonObject();
        data.put("say", "it's");
        thPlatformManager.callJs("onData", data);
        // An empty function name sends nothing. That is why only two scripts come before the
        // funcType calls, and five are counted in all.
        thPlatformManager.callJs("", data);
        // Goes to thLog, with both the quote and the newline escaped.
        thPlatformManager.toJsLog("a'b\nc");
        thPlatformManager.callJsFuncType("onAd", "k", "onAdShow");
        thPlatformManager.callJsFuncTypeArg("onAd", "k", "onError", data);
        thPlatformManager.callJsFuncRefreshPos("onPos", "k", 2);
        assertEquals(Arrays.asList("onData('{\"say\":\"it\\'s\"}')", "thLog('a\\'b\\nc')"), js().subList(0, 2));
        assertEquals("onAdShow", jsArgs("onAd").get(0).getString("funcType"));
        JSONObject error = jsArgs("onAd").get(1);
        // The extra map's keys are merged beside key and funcType.
        assertEquals("k onError it's", error.getString("key") + " " + error.getString("funcType") + " " + error.getString("say"));
        assertEquals(2, jsArgs("onPos").get(0).getInt("index"));
        assertEquals(5, js().size());
    }

    @Test
    public void designEventsArePostedAndBadJsonReported() {
        AppAnalyticsKit.getInstance().postDesignEvent("level_end", "{\"level\":3}");
        // Malformed JSON posts no event; analytics gets an error named by the exception class.
        AppAnalyticsKit.getInstance().postDesignEvent("level_end", "{level");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("count", 1);
        AppAnalyticsKit.getInstance().postDesignEventMap("ad_end", map);
        thPlatformManager.ym_postDesignEvent("share", "{\"to\":\"wx\"}");
        idle();
        // resume comes from activity setup, and the list keeps call order.
        assertEquals(Arrays.asList("resume", "event level_end {level=3}", "error JSONException",
                "event ad_end {count=1}", "event share {to=wx}"), ShadowMobclickAgent.calls);
    }
}
