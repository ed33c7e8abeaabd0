/*
 * Drives thShareSDKWrapper through ShareSDK under Robolectric and checks what it sends back to
 * JavaScript. setUp gives settings to platform 22 only, and installWechat adds that client's
 * package. answers() turns each recorded thSharesdk._callback script back into its JSON object.
 * The tests then read callbackId, status, action, res and error from those objects in call order,
 * and query the wrapper's auth and client checks directly.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Share and sign-in through thShareSDKWrapper; answers reach thSharesdk._callback.
 */
public class ShareTest extends AppTestBase {
    /**
     * Platform ids as ShareSDK's table maps them: 22 is Wechat and 24 is QQ.
     */
    private static final int WECHAT = 22;
    private static final int QQ = 24;
    private static final String CALLBACK = "thSharesdk._callback('";

    @Before
    public void setUpShareSdk() {
        // Only platform 22 gets settings, so QQ (24) fails Platform's settings check and answers
        // with an error.
        thShareSDKWrapper.initSDKAndSetPlatfromConfig("appKey", "appSecret",
                "{\"22\":{\"AppId\":\"wx01\",\"AppSecret\":\"s01\"}}");
    }

    private void installWechat() {
        PackageInfo wechat = new PackageInfo();
        // Platform checks for this package; once it is installed, isClientValid and the client
        // check behind authorize pass.
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    /** Each answer sent to thSharesdk._callback, read back from its JS string literal. */
    private static List<JSONObject> answers() throws JSONException {
        List<JSONObject> answers = new ArrayList<JSONObject>();
        for (String script : js()) {
            if (script.startsWith(CALLBACK)) {
                // Cuts off the prefix and the last two characters, the closing quote and
                // parenthesis, which leaves the escaped JSON text.
                String literal = script.substring(CALLBACK.length(), script.length() - 2);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < literal.length(); i++) {
                    char c = literal.charAt(i);
                    // An escape takes the next character as it stands, e.g. a backslash before a
                    // quote gives the quote; only u gets further decoding.
                    if (c == '\\') {
                        c = literal.charAt(++i);
                        if (c == 'u') {
                            // Reads the four hex digits after u as one UTF-16 unit, e.g. 0041
                            // gives A. Adding 4 leaves i on the last digit, and the loop's i++
                            // then moves past it.
                            c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                            i += 4;
                        }
                    }
                    text.append(c);
                }
                // Throws JSONException when the decoded text is not a JSON object, which fails the
                // test.
                answers.add(new JSONObject(text.toString()));
            }
        }
        return answers;
    }

    @Test
    public void configuredPlatformAuthorizesAndOneLeftOutAnswersError() throws JSONException {
        installWechat();
        // The test reads answers without idling, so both answers must already be recorded: index 0
        // for this authorize, index 1 for the share to QQ.
        thShareSDKWrapper.authorize(7, WECHAT);
        thShareSDKWrapper.shareContent(8, QQ, "{\"content\":\"hi\"}");
        List<JSONObject> answers = answers();
        assertEquals(7, answers.get(0).getInt("callbackId"));
        // Status 1 is what a successful authorize is expected to answer.
        assertEquals(1, answers.get(0).getInt("status"));
        assertEquals(8, answers.get(1).getInt("callbackId"));
        // Status 2 marks an error. Action 9 is Platform.ACTION_SHARE, and the error text is
        // Platform's message for a name missing from the settings.
        assertEquals(2, answers.get(1).getInt("status"));
        assertEquals(9, answers.get(1).getInt("action"));
        assertEquals("QQ has no settings", answers.get(1).getString("error"));
    }

    @Test
    public void authorizeWithoutClientShowsToastAndAnswersNothing() throws JSONException {
        // No Wechat package is installed here. The toast asks the user to install the WeChat
        // client first, and no callback is recorded even after idle().
        thShareSDKWrapper.authorize(7, WECHAT);
        idle();
        assertEquals("请先安装微信客户端！", ShadowToast.getTextOfLatestToast());
        assertTrue(answers().isEmpty());
    }

    @Test
    public void showUserAnswersTheAuthorizedUser() throws JSONException {
        installWechat();
        thShareSDKWrapper.authorize(1, WECHAT);
        thShareSDKWrapper.showUser(2, WECHAT);
        // Index 1 is the showUser answer; index 0 is the authorize that stored the token and
        // userID.
        JSONObject user = answers().get(1);
        // Action 8 is Platform.ACTION_USER_INFOR. showUser answers with the platform's stored db,
        // so its userID must equal the one getAuthInfo reports.
        assertEquals(8, user.getInt("action"));
        assertEquals(new JSONObject(thShareSDKWrapper.getAuthInfo(WECHAT)).getString("userID"),
                user.getJSONObject("res").getString("userID"));
    }

    @Test
    public void authInfoFollowsAuthorizeAndRemoveAccount() throws JSONException {
        installWechat();
        // Clears any stored authorization first, so the test starts signed out whatever state came
        // before.
        thShareSDKWrapper.removeAccount(WECHAT);
        assertFalse(thShareSDKWrapper.isAuthValid(WECHAT));
        // With no token the wrapper is expected to give an empty string rather than JSON.
        assertEquals("", thShareSDKWrapper.getAuthInfo(WECHAT));

        thShareSDKWrapper.authorize(1, WECHAT);
        assertTrue(thShareSDKWrapper.isAuthValid(WECHAT));
        // The auth info carries the token that authorize just wrote.
        assertTrue(new JSONObject(thShareSDKWrapper.getAuthInfo(WECHAT)).has("token"));

        thShareSDKWrapper.removeAccount(WECHAT);
        assertFalse(thShareSDKWrapper.isAuthValid(WECHAT));
    }

    @Test
    public void clientValidFollowsTheInstalledApp() {
        // Nothing has installed the package yet, so the PackageManager lookup fails.
        assertFalse(thShareSDKWrapper.isClientValid(WECHAT));
        installWechat();
        assertTrue(thShareSDKWrapper.isClientValid(WECHAT));
    }

    @Test
    public void shareAnswersWithTheMappedKeys() throws JSONException {
        installWechat();
        // content wins over text ("lost" never appears). A local image path becomes imagePath,
        // description becomes comment, and type "0" becomes shareType 1.
        thShareSDKWrapper.shareContent(3, WECHAT, "{\"content\":\"hi\",\"text\":\"lost\",\"image\":\"/sdcard/a.png\","
                + "\"title\":\"t\",\"description\":\"d\",\"url\":\"http://u\",\"type\":\"0\"}");
        // An http image goes to imageUrl instead, and type "2" stays 2.
        thShareSDKWrapper.shareContent(4, WECHAT, "{\"image\":\"http://i/a.png\",\"type\":\"2\"}");
        List<JSONObject> answers = answers();
        JSONObject shared = answers.get(0).getJSONObject("res");
        assertEquals(9, answers.get(0).getInt("action"));
        assertEquals("hi", shared.getString("text"));
        assertEquals("/sdcard/a.png", shared.getString("imagePath"));
        assertEquals("t", shared.getString("title"));
        assertEquals("d", shared.getString("comment"));
        assertEquals("http://u", shared.getString("url"));
        assertEquals(1, shared.getInt("shareType"));
        JSONObject second = answers.get(1).getJSONObject("res");
        assertEquals("http://i/a.png", second.getString("imageUrl"));
        assertEquals(2, second.getInt("shareType"));
    }

    @Test
    public void shareTypeAsANumberSharesAndANonIntegerAnswersError() throws JSONException {
        installWechat();
        // type is accepted as a JSON number as well as a string.
        thShareSDKWrapper.shareContent(5, WECHAT, "{\"content\":\"hi\",\"type\":2}");
        // "x" cannot be read as an integer, so the wrapper answers an error (status 2) under
        // callbackId 6.
        thShareSDKWrapper.shareContent(6, WECHAT, "{\"content\":\"hi\",\"type\":\"x\"}");
        List<JSONObject> answers = answers();
        assertEquals(2, answers.get(0).getJSONObject("res").getInt("shareType"));
        assertEquals(6, answers.get(1).getInt("callbackId"));
        assertEquals(2, answers.get(1).getInt("status"));
    }
}
