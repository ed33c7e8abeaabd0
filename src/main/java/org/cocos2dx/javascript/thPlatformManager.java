/*
 * Bridges a Cocos2d-x JavaScript game to Android services. It reads device state (version,
 * clipboard, Wi-Fi and cellular signal level), installs APK files, styles the status bar, and
 * loads and shows ads through an ad SDK. Callbacks to JS mostly travel one way: a HashMap is
 * serialized to JSON with Hashon, escaped by escapeJsString, and evaluated as func('json') on the
 * GL thread, while view work runs on the UI thread. All state is static. init(AppActivity) must
 * run before other calls, and ad_initNative must run before any ad_ method, because it creates the
 * ad loader and the two overlay layouts. Feed ads are tracked in several maps keyed by a placement
 * key plus a slot index, and the load, show, reposition and remove calls all share those maps.
 */
package org.cocos2dx.javascript;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mob.tools.utils.Hashon;

import common.ads.TTAdManagerHolder;
import common.oaid.DevicesUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class thPlatformManager {
	private static final String TAG = thPlatformManager.class.getSimpleName();
	/**
	 * Signal levels shared by the Wi-Fi and cellular mappings, from 0 (none or unknown) up to 4
	 * (great); getWifiLevel and MyPhoneStateListener only ever produce these five values.
	 */
	public final static int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN 	= 0;
	public final static int NETLEVEL_STRENGTH_POOR				= 1;
	public final static int NETLEVEL_STRENGTH_MODERATE			= 2;
	public final static int NETLEVEL_STRENGTH_GOOD				= 3;
	public final static int NETLEVEL_STRENGTH_GREAT				= 4;
	/**
	 * Set once by init and dereferenced by nearly every method here, so init must run first.
	 */
	public static AppActivity 	app;
	public static String      	m_writablePathPath;
	private static Hashon     	hashon;
	private static final int 	MSG_SHOW_TOAST = 1;
	private static final int 	AD_TIME_OUT = 3000;
	/**
	 * Clipboard text last read by copyClipboardToText, already cut to at most 30 characters; it
	 * keeps its value between calls when the clipboard is empty.
	 */
	public static String  		clipboardToText =  "";// 复制到文本
	/**
	 * Written by MyPhoneStateListener on each cellular signal change and read by getSingnalLevel
	 * when the device is not on Wi-Fi.
	 */
	public static int 			signalLevel;// 信号强度
	/**
	 * Level last computed by getWifiLevel.
	 */
	public static int			wifiLevel;
	public static TelephonyManager telephonyManager; 
	public static MyPhoneStateListener phoneStateListener; 
	private static WifiManager  wifiManager;
	private static WifiInfo     wifiInfo;
	/**
	 * Returns the app's external "download" files directory with a trailing slash, so callers can
	 * append a file name directly.
	 */
	public static String getWritablePath(){
		return app.getExternalFilesDir("download") + "/";
	}
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Ad loader created by ad_initNative; every ad_load method calls through it.
	 */
	private static TTAdNative mTTAdNative;

	/**
	 * Express ad per slot, keyed by key followed by index, e.g. "panelQd3"; a new load for the
	 * same slot destroys the ad stored before it.
	 */
	private static HashMap<String, Object> mapTTNativeExpressAd = new HashMap<String, Object>(); 
	/**
	 * Rendered view per slot, stored in onRenderSuccess and kept after ad_removeFeedAd, so a later
	 * show of the same slot can add it again without a new load.
	 */
	private static HashMap<String, Object> mapTTNativeExpressAdView = new HashMap<String, Object>(); 
	/**
	 * Last placement JSON per slot (adId, x, y, w, h, index, refreshPosCall), written by
	 * ad_showFeedAd and read by feedAdToView.
	 */
	private static HashMap<String, Object> mapTTNativeExpressAdData = new HashMap<String, Object>(); 
	/**
	 * One container FrameLayout per key, not per slot, created inside mAdViewFeed on the first
	 * load for that key; all slots of a key share it.
	 */
	private static HashMap<String, Object> mapTTNativeExpressAdFrameLayout = new HashMap<String, Object>(); 
	/**
	 * Visibility per key: "true" after ad_showFeedAd, "" after ad_removeFeedAd. It is synchronized
	 * because ad_removeFeedAd and ad_updatePosFeedAd touch it on the caller's thread while
	 * UI-thread code reads it.
	 */
	private static Map<String, String> mapTTNativeExpressAdShow = Collections.synchronizedMap(new HashMap<String, String>()); 
	/**
	 * Per-slot flag, 1 while a load is pending and 0 otherwise, which stops a second request for
	 * the same slot.
	 */
	private static HashMap<String, Object> mapTTNativeExpressAdCache = new HashMap<String, Object>(); 
	/**
	 * Only the first call takes effect; later calls return at once and keep the first activity. It
	 * also registers the signal listener, so signalLevel starts updating from here.
	 */
	public static void init(AppActivity a) {
		if (app != null){
			return;
		}
		app = a;
		hashon = new Hashon();

		phoneStateListener = new MyPhoneStateListener();
		telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, MyPhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}
	
    /**
     * Does nothing before init has set app.
     */
    public static void startPermission() {
        if (app != null) {
            app.startPermission();
        }
    }

    public static void onPermissionCall(int result){
    	
    }

	/**
	 * Fresh map to fill and pass to callJs or callJsFuncTypeArg, which serialize it to JSON with
	 * Hashon.
	 */
	public static HashMap<String, Object> jsonObject() {
		return new HashMap<String, Object>();
	}
	
	/**
	 * Evaluates a global JS function with the map as one JSON string argument. For example, func
	 * "onAd" with {"a":1} runs onAd('{"a":1}') on the GL thread. An empty func name sends nothing.
	 */
	public static void callJs(final String func, HashMap<String, Object> data){
		if (func.isEmpty()){
			return;
		}
		final String argJson = escapeJsString(hashon.fromHashMap(data));
		app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(func + "('"+argJson+"')");
            }
        });
	}
	
	/**
	 * Sends a log line to the JS function thLog on the GL thread, escaped so quotes or newlines in
	 * the text cannot end the literal.
	 */
	public static void toJsLog(final String log){
		app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString("thLog('"+escapeJsString(log)+"')");
			}
		});
	}

	/**
	 * Prepares text for a single-quoted JS literal. Backslashes are replaced first, so the
	 * backslashes added afterwards for quotes and line ends are not doubled again. CR, LF and
	 * U+2028/U+2029 are escaped because JS treats all four as line ends. Example: it's followed by
	 * a newline becomes it\'s\n with a literal backslash-n. Null becomes an empty string.
	 */
	private static String escapeJsString(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * initializes this class, and toasts appear on that thread.
	 */
	private static Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_TOAST) {
				String text = (String)msg.obj;
				Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
				toast.show();
			}
		}};
		
	/**
	 * Can be called from any thread; the toast is shown later when messageHandler processes the
	 * message.
	 */
	public static void showToast(String text){
		Message message =  new Message();  
		message.what = MSG_SHOW_TOAST;  
		message.obj = text;  
		messageHandler.sendMessage(message);
	}
	
	/**
	 * Joins versionName and versionCode with a dot, e.g. "2.3" and 15 give "2.3.15".
	 */
	public static String getVersion(){
		PackageManager packageManager = app.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager.getPackageInfo(Cocos2dxHelper.getPackageName(), PackageManager.GET_META_DATA);
			return packageInfo.versionName+"."+packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Fallback used only when the package lookup throws NameNotFoundException.
		return "1.0.1";
	}
	
	/**
	 * The returned value comes from DevicesUtil.getIdfa for this activity.
	 */
	public static String getIMEI(){
		return DevicesUtil.getIdfa(app);
	}
	
	/**
	 * Reads the clipboard asynchronously on the UI thread and delivers the text to the JS function
	 * clipboardToTextCall on the GL thread.
	 */
	public static String copyClipboardToText(){
			app.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ClipboardManager cm = (ClipboardManager)app.getSystemService(Context.CLIPBOARD_SERVICE);
     				ClipData cd = cm.getPrimaryClip();
     				if(cd != null){
     					// Only the first item of the primary clip is read; a clip without text
     					// leaves the previous clipboardToText unchanged.
     					android.content.ClipData.Item item = cd.getItemAt(0);
     					if ((item != null) && (item.getText() != null)){
         					clipboardToText = item.getText().toString();
						}
     					Log.i(TAG, "开始执行拷贝2: " + clipboardToText);
     				}
     				Log.i(TAG, "开始执行拷贝1: " + (cd != null));
     				// Caps the text at 30 characters, e.g. a 45-character clip keeps only its
     				// first 30.
     				if (clipboardToText.length() > 30){
     					clipboardToText = clipboardToText.substring(0, 30);
     				}
     				// If posting to the GL thread throws, clipboardToTextCall is posted again with
     				// no argument and the stack trace is printed.
     				try {
						app.runOnGLThread(new Runnable() {
	            		         @Override
	            		         public void run() {
	            		        	 // escape the clipboard text so it stays inside the JS string literal
	            		        	 Cocos2dxJavascriptJavaBridge.evalString("clipboardToTextCall('"+escapeJsString(clipboardToText)+"')");
	            		         }
	            		     });
					} catch (Exception e) {
						app.runOnGLThread(new Runnable() {
		            		         @Override
		            		         public void run() {
		            		        	 Cocos2dxJavascriptJavaBridge.evalString("clipboardToTextCall()");
		            		         }
		            		     });
						e.printStackTrace();
					}
				}
			});
		// This is read right after the runnable is posted, not after it runs, so it may still hold
		// the text stored by an earlier call; the fresh text reaches JS through
		// clipboardToTextCall.
		return clipboardToText;
	}
	
	/**
	 * Opens the system package installer for the APK at path, after logging the path both to
	 * logcat and to JS.
	 */
	public static void installApp(String path){
		Log.i(TAG, "开始执行安装: " + path);
		toJsLog("开始执行安装: " + path);
		File apkFile  = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
			// 通过FileProvider创建一个content类型的Uri
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			// The authority is the package name plus ".android7.fileprovider" and must match a
			// provider declared in the manifest, or getUriForFile throws IllegalArgumentException.
			uri = FileProvider.getUriForFile(app.getApplicationContext(), app.getApplicationContext().getPackageName() + ".android7.fileprovider", apkFile);
		} else {
			uri = Uri.fromFile(apkFile);
		}
		// The APK MIME type is what routes this VIEW intent to the package installer.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		app.getApplicationContext().startActivity(intent);
	}

	/**
	 * Sets mode 705 on the parent directory and then 604 on the file, waiting for each shell
	 * command to finish. For /a/b/app.apk it changes /a/b first, then the file. The path must
	 * contain '/', because otherwise substring(0, -1) throws StringIndexOutOfBoundsException,
	 * which these catches do not handle.
	 */
	public static void chmod(String filePath) {
        try {
            Runtime runtime = Runtime.getRuntime();
            Process proc = runtime.exec("chmod 705 " + filePath.substring(0, filePath.lastIndexOf("/")));
            proc.waitFor();
            proc = runtime.exec("chmod 604 " + filePath);
            proc.waitFor();
            proc.destroy();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	/**
     * 设置状态栏透明
     */
    public static void translucentStatus() {
        // The two flags are distinct single bits, so adding them gives the same value as OR-ing
        // them.
        app.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN +
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        app.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // On API 22 and up, the window draws its own status bar background and content is laid out
        // under a transparent bar. Older versions keep the translucent flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 需要有这句 才能改变 statusbar的颜色，不然颜色是半透明
            app.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            app.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            app.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            app.getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else {
            app.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }
    
    /**
     * Maps the GSM signal in ASU (0 to 31, with 99 meaning unknown) to a level. For example, 10 is
     * at least 8 but below 12, so it gives GOOD (3), and 2 or 99 gives 0.
     */
    private static class MyPhoneStateListener extends PhoneStateListener {
    	@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			int asu = signalStrength.getGsmSignalStrength();
			if (asu <= 2 || asu == 99) {
				signalLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
			} else if (asu >= 12) {
				signalLevel = NETLEVEL_STRENGTH_GREAT;
			} else if (asu >= 8) {
				signalLevel = NETLEVEL_STRENGTH_GOOD;
			} else if (asu >= 5) {
				signalLevel = NETLEVEL_STRENGTH_MODERATE;
			} else {
				signalLevel = NETLEVEL_STRENGTH_POOR;
			}
		}

	}

    
    /**
     * Reads the current RSSI in dBm on each call and maps it to a level. For example, -65 falls in
     * [-70, -50) and gives GOOD (3). Values above 0 or below -100 give 0. The WifiManager is
     * fetched lazily on the first call.
     */
    public static int getWifiLevel() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		}
		wifiInfo = wifiManager.getConnectionInfo();
		int strength = wifiInfo.getRssi();
		if (strength >= -50 && strength <= 0) {// 最好的
			wifiLevel = NETLEVEL_STRENGTH_GREAT;//4;
		} else if (strength >= -70 && strength < -50) {// 次好的
			wifiLevel = NETLEVEL_STRENGTH_GOOD;//3;
		} else if (strength >= -80 && strength < -70) {// 稍差的
			wifiLevel = NETLEVEL_STRENGTH_MODERATE;//2;
		} else if (strength >= -100 && strength < -80) {// 最差的
			wifiLevel = NETLEVEL_STRENGTH_POOR;//1;
		} else {
			wifiLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;//0;
		}
		
		Log.d(TAG, "wifiLevel=" + wifiLevel);
		return wifiLevel;
	}
    
    public static int getSingnalLevel(){
		// On wifi the RSSI is read fresh. Otherwise this returns the cellular level cached
		// by the listener, which stays 0 until the first callback.
		if (Cocos2dxHelper.getNetworkType() == Cocos2dxHelper.NETWORK_TYPE_WIFI) {
			return getWifiLevel();
		}
		
		Log.d(TAG, "signalLevel=" + signalLevel);
		return signalLevel;
	}
    
    /**
     * Sends {key, funcType} to func, e.g. key "splash" with funcType "onAdShow" evaluates
     * func('{"key":"splash","funcType":"onAdShow"}'), with the field order set by the HashMap.
     */
    public static void callJsFuncType(final String func, String key, String funcType){
    	if (func.isEmpty()){
    		return;
    	}
    	HashMap<String, Object> data = jsonObject();
    	data.put("key", key);
    	data.put("funcType", funcType);
    	final String argJson = escapeJsString(hashon.fromHashMap(data));
    	app.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			Cocos2dxJavascriptJavaBridge.evalString(func + "('"+argJson+"')");
    		}
    	});
	}
    
    /**
     * Writes key and funcType into the caller's map itself, overwriting any entries with those
     * names, then sends the whole map to func.
     */
    public static void callJsFuncTypeArg(final String func, String key, String funcType, HashMap<String, Object> argData){
    	if (func.isEmpty()){
    		return;
    	}
    	argData.put("key", key);
    	argData.put("funcType", funcType);
    	final String argJson = escapeJsString(hashon.fromHashMap(argData));
    	app.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			Cocos2dxJavascriptJavaBridge.evalString(func + "('"+argJson+"')");
    		}
    	});
	}
    
    /**
     * Sends {key, index} to func, so JS learns which slot of a key was just placed on screen.
     */
    public static void callJsFuncRefreshPos(final String func, String key, int index){
    	if (func.isEmpty()){
    		return;
    	}
    	HashMap<String, Object> data = jsonObject();
    	data.put("key", key);
    	data.put("index", index);
    	final String argJson = escapeJsString(hashon.fromHashMap(data));
    	app.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    			Cocos2dxJavascriptJavaBridge.evalString(func + "('"+argJson+"')");
    		}
    	});
	}

    
	/**
	 * Full-screen overlay that holds the splash ad view.
	 */
	private static FrameLayout mAdView;
	/**
	 * Full-screen overlay that holds one container per feed ad key.
	 */
	private static FrameLayout mAdViewFeed;
	/**
	 * Creates the ad loader and adds both overlays to the Cocos2d-x content view; every ad_ method
	 * below depends on these three fields.
	 */
	public static void ad_initNative(TTAdNative ttAdNative) {
		
		if (app == null){
			return;
		}
		
		mTTAdNative = TTAdManagerHolder.get().createAdNative(app);
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mAdViewFeed = new FrameLayout(app);
		mAdViewFeed.setLayoutParams(layoutParams);
		Cocos2dxActivity.getContentView().addView(mAdViewFeed);
		
		mAdView = new FrameLayout(app);
		mAdView.setLayoutParams(layoutParams);
		// mAdView is added after mAdViewFeed, so a splash ad draws above any feed ads.
		Cocos2dxActivity.getContentView().addView(mAdView);
		// 先预加载或者显示，从而得到才能实例化 
		
		AdSlot adSlot = new AdSlot.Builder()
            .setCodeId("840822481")
            .setSupportDeepLink(true)
            .setImageAcceptedSize(1080, 1920)
            .build();
		
		// Preload request with no listener, so its result never reaches JS.
		mTTAdNative.loadSplashAd(adSlot, null);
	}
	
	/**
	 * Loads a splash ad into mAdView and reports each event to callback as a funcType. Any
	 * non-empty jsonArg skips the ad entirely and reports onAdSkip at once.
	 */
	public static void ad_loadSplashAd(final String key, String jsonArg, final String callback) {

		if (!"".equals(jsonArg)) {
			callJsFuncType(callback, key, "onAdSkip");
			return;
		}

		Log.d(TAG, "ad_loadSplashAd");
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("887287202")
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.build();
		// AD_TIME_OUT gives the SDK 3000 ms to deliver the splash before onTimeout fires.
		mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			boolean isFinish = false;
			@Override
			@MainThread
			public void onError(int code, String message) {
				Log.d(TAG, "ad_loadSplashAd:"+message);
				HashMap<String, Object> params = jsonObject();
				params.put("code", code);
				params.put("message", message);
				callJsFuncTypeArg(callback, key, "onError", params);
				// Clears the splash overlay so the game underneath becomes visible again.
				goToMainActivity();
			}

			@Override
			@MainThread
			public void onTimeout() {
				callJsFuncType(callback, key, "onTimeout");// 超出广告有效期
				goToMainActivity();
			}

			@Override
			@MainThread
			public void onSplashAdLoad(TTSplashAd ad) {
				Log.d(TAG, "开屏广告请求成功");
				// A null ad is still reported as onSplashAdLoad, but with an error field, so JS
				// has to check for error rather than rely on funcType alone.
				if (ad == null) {
					HashMap<String, Object> params = jsonObject();
					params.put("error", "ad == null");
					callJsFuncTypeArg(callback, key, "onSplashAdLoad", params);
					return;
				}
				View view = ad.getSplashView();
				if (view != null) {
					// Clearing first keeps at most one splash view in the overlay.
					mAdView.removeAllViews();
					mAdView.addView(view);
					callJsFuncType(callback, key, "onSplashAdLoad");
					isFinish = true;
				} else {
					HashMap<String, Object> params = jsonObject();
					params.put("error", "view == null");
					callJsFuncTypeArg(callback, key, "onSplashAdLoad", params);
					goToMainActivity();
				}
				//设置SplashView的交互监听器
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						 Log.d(TAG, "onAdClicked");
						 callJsFuncType(callback, key, "onAdClicked");
					}

					@Override
					public void onAdShow(View view, int type) {
						Log.d(TAG, "onAdShow");
						callJsFuncType(callback, key, "onAdShow");
					}
					
					@Override
					public void onAdSkip() {
						Log.d(TAG, "onAdSkip");
						callJsFuncType(callback, key, "onAdSkip");
						goToMainActivity();
					}

					@Override
					public void onAdTimeOver() {
						Log.d(TAG, "onAdTimeOver");
						callJsFuncType(callback, key, "onAdTimeOver");
						goToMainActivity();
					}
				});

				//如果是下载类型的广告，需要注册下载回调
				if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
				   ad.setDownloadListener(new TTAppDownloadListener() {
					   boolean hasShow = false;
					   @Override
					   public void onIdle() { }
	
					   @Override
					   public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
						   if (!hasShow) {
							   hasShow = true;
						   }
					   }
	
					   @Override
					   public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {	}
	
					   @Override
					   public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) { }
	
					   @Override
					   public void onInstalled(String fileName, String appName) { }
	
					   @Override
					   public void onDownloadFinished(long totalBytes, String fileName, String appName) {
						   callJsFuncType(callback, key, "onDownloadFinished");
					   }
				   });
				}
			}
		}, AD_TIME_OUT);
	}
	
	/**
	 * Only removes the splash view from the overlay; no activity is started.
	 */
	private static void goToMainActivity() {
		mAdView.removeAllViews();
	}

	
	/**
	 * jsonArg is a JSON object read with Hashon. rewardName, rewardAmount, userId and mediaExtra
	 * have defaults, but orientation has none. Work runs on the UI thread, and each SDK event is
	 * forwarded to callback as a funcType.
	 */
	public static void ad_loadRewardVideoAd(final String key, final String jsonArg, final String callback){
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        		 HashMap<String, Object> jsonarg = hashon.fromJson(jsonArg);
        		 //奖励的名称
        		 String rewardName = jsonarg.get("rewardName") != null ? ""+jsonarg.get("rewardName") : "gold";
        		 //奖励的数量
        		 int rewardAmount = jsonarg.get("rewardAmount") != null ? (int)jsonarg.get("rewardAmount") : 100;
        		 //用户id,必传参数,不能为null或者为空
        		 String userID = jsonarg.get("userId") != null ? ""+jsonarg.get("userId") : "userid";
        		 //附加参数，可选，如果非空列表，服务端会对其原样返回
        		 String mediaExtra = jsonarg.get("mediaExtra") != null ? ""+jsonarg.get("mediaExtra") : "mediaExtra";

				AdSlot adSlot = new AdSlot.Builder()
						.setCodeId("941630538")
						.setSupportDeepLink(true)
						.setImageAcceptedSize(1080, 1920)
						.setRewardName(rewardName) //奖励的名称
						.setRewardAmount(rewardAmount)   //奖励的数量
						.setUserID(userID)//用户id,必传参数,不能为null或者为空
						.setMediaExtra(mediaExtra) //附加参数，可选，如果非空列表，服务端会对其原样返回
						.setOrientation((int)jsonarg.get("orientation")) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
						.build();

        		 //请求广告，调用激励视频异步请求接口
        		 
				mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
					
					@Override
					public void onError(int code, String message) {
						HashMap<String, Object> params = jsonObject();
						params.put("code", code);
						params.put("message", message);
						callJsFuncTypeArg(callback, key, "onError", params);
					}
					
					//视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
					@Override
					public void onRewardVideoCached() {
						callJsFuncType(callback, key, "onRewardVideoCached");
					}
					
					@Override
					public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
						// JS is told about the load before the listeners are attached and the ad
						// is shown.
						callJsFuncType(callback, key, "onRewardVideoAdLoad");
						ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
				            @Override
				            public void onAdShow() {
				            	
				            }

				            @Override
				            public void onAdVideoBarClick() {
				            	
				            }

				            @Override
				            public void onAdClose() {
								callJsFuncType(callback, key, "onAdClose");
				            }

				            //视频播放完成回调
				            @Override
				            public void onVideoComplete() {
								callJsFuncType(callback, key, "onVideoComplete");
								Map<String, Object> arg = new HashMap<String,Object>();
								arg.put("onVideoComplete",1);
								// Completion and skip are each counted as an "ad_stimulate"
								// analytics event, under a different field name.
								AppAnalyticsKit.getInstance().postDesignEventMap("ad_stimulate", arg);
				            }
				            @Override
							public void onVideoError() {
								callJsFuncType(callback, key, "onVideoError");
							}

							//视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
							@Override
							public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
								// The SDK's verification result is passed to JS unchanged.
								HashMap<String, Object> params = jsonObject();
								params.put("rewardVerify", rewardVerify);
								params.put("rewardAmount", rewardAmount);
								params.put("rewardName", rewardName);
								callJsFuncTypeArg(callback, key, "onRewardVerify", params);
							}

							@Override
							public void onSkippedVideo() {
								callJsFuncType(callback, key, "onSkippedVideo");
								Map<String, Object> arg = new HashMap<String,Object>();
								arg.put("onSkippedVideo",1);
								AppAnalyticsKit.getInstance().postDesignEventMap("ad_stimulate", arg);
							}
				        });
						//下载相关的监听
						ad.setDownloadListener(new TTAppDownloadListener() {
				            boolean mHasShowDownloadActive = false;
				            @Override
				            public void onIdle() {
				                mHasShowDownloadActive = false;
				            }

				            @Override
				            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
				                if (!mHasShowDownloadActive) {
				                    mHasShowDownloadActive = true;
				                }
				            }

				            @Override
				            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
				            }

				            @Override
				            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
				            }

				            @Override
				            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
								callJsFuncType(callback, key, "onDownloadFinished");
				            }

				            @Override
				            public void onInstalled(String fileName, String appName) {
								callJsFuncType(callback, key, "onInstalled");
				            }
				        });
						//在获取到广告后进行广告展示
						ad.showRewardVideoAd(app);
						Log.e("穿山甲广告展示","mttRewardVideoAd不为空，开始播放");
					}
				});
            }
        });
	}
	
	
	//加载插屏广告
	public static void ad_loadInteractionAd(final String key, final String adId, final String callback){
		AdSlot adSlot = new AdSlot.Builder()
	               .setCodeId(adId)
	               .setSupportDeepLink(true)
	               .setImageAcceptedSize(1080, 1920)
	               .setNativeAdType(AdSlot.TYPE_INTERACTION_AD)
	               .build();
        mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
            	HashMap<String, Object> params = jsonObject();
            	params.put("code", code);
            	params.put("message", message);
            	callJsFuncTypeArg(callback, key, "onError", params);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> ads) {
            	if (ads.get(0) == null) {
            		HashMap<String, Object> params = jsonObject();
            		params.put("error", "ads.get(0) == null");
            		callJsFuncTypeArg(callback, key, "onNativeAdLoad", params);
            		return;
            	}
            	// Only the first ad and its first image are used.
            	TTNativeAd ad = ads.get(0);
            	//得到广告素材
            	TTImage image = ad.getImageList().get(0);
    	        String imageUrl = image.getImageUrl();
    	        HashMap<String, Object> params = new HashMap<String, Object>();
    	        params.put("title", ad.getTitle());
    	        params.put("url", imageUrl);
    	        params.put("description", ad.getDescription());
    	        params.put("buttonText", ad.getButtonText());
    	        params.put("icon", ad.getIcon().getImageUrl());
    	        callJsFuncTypeArg(callback, key, "onNativeAdLoad", params);
            }
        });
	}

	/**
	 * Divides pixels by the display density and truncates. For example, 1000 px at density 3.0
	 * gives 333.33, returned as 333.
	 */
	private static int convertPixelToDp(int pixel) {
        DisplayMetrics dm = AppActivity.getContext().getResources().getDisplayMetrics();
        float dpi = dm.density;
        float dp = pixel / dpi;
        return (int)dp;
    }

	/**
	 * Loads an express feed ad for slot key+index on the UI thread, sized to width by height
	 * pixels converted to dp. Once the ad renders, its view is stored and placed through
	 * feedAdToView.
	 */
	public static void ad_loadFeedAd(final String key, final String adId,final int width,final int height, final int index){
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
    			// Cache flag per slot: 1 while a load is in flight, 0 once the load or render ends.
    			// Slots are keyed by key followed directly by index, e.g. "panelQd" and 3 give
    			// "panelQd3".
    			if (mapTTNativeExpressAdCache.get(key+index) != null && (int)mapTTNativeExpressAdCache.get(key+index) == 1) {
    				Log.d(TAG, "ad_loadFeedAd: 已经在缓存中了...: " + (key+index));
    				return;
    			}
    			Log.d(TAG, "ad_loadFeedAd: 开始加载...: " + (key+index));
    			// The flag is set before the request. A failed load or render sets it back to 0, as
    			// onRenderSuccess does, so the next show of the slot loads again.
    			mapTTNativeExpressAdCache.put(key+index, 1);
                // The key's container is created only once and reused by every slot of that key.
                if (mapTTNativeExpressAdFrameLayout.get(key) == null) {
                	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                	FrameLayout keyLayout = new FrameLayout(app);
                	keyLayout.setLayoutParams(layoutParams);
    				mAdViewFeed.addView(keyLayout);
    				mapTTNativeExpressAdFrameLayout.put(key, keyLayout);
                }
                //feed广告创建AdSlot
        		float wdp = 320.0f;
        		float hdp = 0.0f;
        		try {
        			wdp = convertPixelToDp(width);
        			hdp = convertPixelToDp(height);
				} catch (Exception e) {
				}
                
        		AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(adId) 
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量为1到3条
                    .setExpressViewAcceptedSize(wdp,hdp) //期望模板广告view的size,单位dp
                    .setImageAcceptedSize(640, 320)//这个参数设置即可，不影响模板广告的size
                    .build();
        		//实例API，调用加载广告
        		mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i(TAG, "load error : " + code + ", " + message);
                        mapTTNativeExpressAdCache.put(key+index, 0);
                    }
                    
                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        if (ads == null || ads.size() == 0){mapTTNativeExpressAdCache.put(key+index, 0); return;}
                        for(TTNativeExpressAd ad : ads) {
                        	//调用render开始渲染广告
                            ad.render();
                        	//重复广告时销毁之前的
                            if (mapTTNativeExpressAd.get(key+index) != null) {
                            	((TTNativeExpressAd) mapTTNativeExpressAd.get(key+index)).destroy();
                            }
                            // The new ad replaces the slot's previous one, which was destroyed
                            // just above.
                            mapTTNativeExpressAd.put(key+index, ad);
                        	//设置交互监听
                            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
								// Copies the slot index into the listener so the render callbacks
								// address the slot this ad was loaded for.
								int indexView = index;
                                @Override
                                public void onAdClicked(View view, int type) {
                                    Log.i(TAG, "广告被点击");
									// Clicks on a few known keys are counted as analytics events:
									// panelJs and panelHbyJs count as "ad_end", panelCj as
									// "ad_lucky", and panelQd as "ad_qd". Other keys are not
									// counted.
									if ("panelJs".equals(key) || "panelHbyJs".equals(key)) {
										Map<String,Object> arg = new HashMap<>();
										arg.put("count", 1);
										AppAnalyticsKit.getInstance().postDesignEventMap("ad_end", arg);
									} else if ("panelCj".equals(key)) {
										Map<String,Object> arg = new HashMap<>();
										arg.put("count", 1);
										AppAnalyticsKit.getInstance().postDesignEventMap("ad_lucky", arg);
									} else if ("panelQd".equals(key)) {
										Map<String,Object> arg = new HashMap<>();
										arg.put("count", 1);
										AppAnalyticsKit.getInstance().postDesignEventMap("ad_qd", arg);
									}
                                }
                                 
                                @Override
                                public void onAdShow(View view, int type) {
                                    Log.i(TAG, "广告展示");
                                }
                                 
                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    Log.i(TAG, msg+" code:"+code);
                                    mapTTNativeExpressAdCache.put(key + indexView, 0);
                                }
                                 
                                @Override
                                public void onRenderSuccess(View view, float widthDP, float heightDP) {
                                    Log.i(TAG, "渲染成功"+widthDP+"_"+heightDP);
                                    String keyIndex = key + indexView;
                                    mapTTNativeExpressAdCache.put(keyIndex, 0);
                                    Log.d("ad_showFeedAd save", keyIndex + "-" + adId);
                                    // Nothing is placed if the slot no longer holds an ad.
                                    if (mapTTNativeExpressAd.get(keyIndex) == null) {return;}
                                    FrameLayout layout = (FrameLayout) mapTTNativeExpressAdFrameLayout.get(key);
                                    if (layout == null) {return;}
                                    // The slot's old view is removed from the shared container
                                    // before the new one replaces it in the map.
                                    if (mapTTNativeExpressAdView.get(keyIndex) != null) {
                                    	Log.d(TAG, "removeView: " + keyIndex);
                                    	layout.removeView((View) mapTTNativeExpressAdView.get(keyIndex));
									}
                                    Log.d(TAG, "ad_loadFeedAd: 加载完成...: " + (key+index));
                                    mapTTNativeExpressAdView.put(keyIndex, view);
									// Placement still depends on the key being shown and on
									// placement data existing for this slot.
									feedAdToView(key, indexView);
                                }
                            });
                        }
                    }
                });
            }
        });
	}
	
	/**
	 * jsonData must hold adId, x, y, w, h and index; feedAdToView also needs refreshPosCall. If
	 * the slot already has a rendered view, it is placed at once. Otherwise a load starts, and the
	 * view is placed when rendering succeeds.
	 */
	public static void ad_showFeedAd(final String key, final String jsonData) {
		 app.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	try {
	            		JSONObject json = new JSONObject(jsonData);
	            		String adId = json.getString("adId");
	            		int x = json.getInt("x");
	            		int y = json.getInt("y");
	            		int w = json.getInt("w");
	            		int h = json.getInt("h");
	            		int index = json.getInt("index");
						
	    	            Log.d("ad_showFeedAd", key+"-"+jsonData);
	    	            
	    	            // The data is saved before either branch, so the render callback of a
	    	            // later load can find the position.
	    	            mapTTNativeExpressAdData.put(key+index, json);
	    	            mapTTNativeExpressAdShow.put(key, "true");
	    	            if (mapTTNativeExpressAd.get(key+index) != null && mapTTNativeExpressAdView.get(key+index) != null) {
	    	            	Log.d("ad_showFeedAd 1", key+"-"+adId);
		    	            feedAdToView(key, index);
						} else {
							Log.d("ad_showFeedAd 2", key+"-"+adId);
	    	            	// ad_loadFeedAd posts its own runnable, so the load begins after this
	    	            	// runnable returns.
	    	            	ad_loadFeedAd(key, adId, w, h, index);
						}	    	            
	            	} catch (Exception e) {
	            		Log.d("ad_showFeedAd", "解析参数失败:" + e.toString());
	            	}
	            }
		 });
	}
	
	/**
	 * Sets the left margin to center the measured view across width, and the top margin to the
	 * measured width plus that margin. For example, width 1080 and a measured width of 600 give
	 * left 240 and top 840.
	 */
	private static void centerHorizontal(View view, FrameLayout.LayoutParams lp, int width) {
        int measuredWidth = view.getMeasuredWidth();
        lp.leftMargin = (width - measuredWidth) / 2;
        lp.topMargin = measuredWidth + lp.leftMargin;
    }
	
	/**
	 * Adds the slot's stored view to its key container at the stored x,y, then calls the JS
	 * refreshPosCall with key and index. It does nothing while the key is hidden or any of the
	 * slot's data, ad or view is missing.
	 */
	private static void feedAdToView(String key, int index) {
		if (mapTTNativeExpressAdShow.get(key).isEmpty()) {return;}
		if(mapTTNativeExpressAdData.get(key+index) != null && mapTTNativeExpressAd.get(key+index) != null && mapTTNativeExpressAdView.get(key+index) != null) {
    		JSONObject json = (JSONObject)mapTTNativeExpressAdData.get(key+index);
            try {
            	int w = json.getInt("w");
    			int x = json.getInt("x");
    			int y = json.getInt("y");
    			String refreshPosCall = json.getString("refreshPosCall");
    			Log.d(TAG, "feedAdToView: " + (key+index) + "   x:" + x + " y:" + y);
    			FrameLayout keyLayout = (FrameLayout)mapTTNativeExpressAdFrameLayout.get(key);
    			// Margins are in pixels from the container's top-left corner. The view keeps these
    			// FrameLayout params, which ad_updatePosFeedAd later edits.
    			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    			layoutParams.leftMargin = x;
    			layoutParams.topMargin = y;
    			keyLayout.addView((View)mapTTNativeExpressAdView.get(key+index), layoutParams);
    			Log.d(TAG, "refreshPosCall: " + (key+index));
				callJsFuncRefreshPos(refreshPosCall, key, index);
      		} catch (Exception e) {
      			Log.d("feedAdToView", "解析参数失败:" + e.toString());
      		}
        }
	}
	
	/**
	 * Moves a placed slot view by changing its margins on the UI thread. The visibility check runs
	 * on the caller's thread, before anything is posted.
	 */
	public static void ad_updatePosFeedAd(final String key, int index, int x, int y) {
		if (mapTTNativeExpressAdShow.get(key).isEmpty()) {return;}
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (mapTTNativeExpressAd.get(key+index) != null && mapTTNativeExpressAdView.get(key+index) != null) {
                    Log.d("ad_updatePosFeedAd in: ", key+"-"+index + "   x:" + x + " y:" + y);
                    try {
                    	View ad = (View)mapTTNativeExpressAdView.get(key+index);
        			    // The cast relies on the FrameLayout.LayoutParams that feedAdToView
        			    // attached; a failure is caught and logged.
        			    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
                        lp.leftMargin = x;
                        lp.topMargin = y;
                        ad.setLayoutParams(lp);
                    } catch (Exception e) {
                    	Log.d("ad_updatePosFeedAdCatch", e.toString());
                    }
            	}
            }
		});
	}
	
	/**
	 * Hides every slot of a key by emptying its container. Ads and views stay in their maps for
	 * reuse, so a later ad_showFeedAd can place them again without loading.
	 */
	public static void ad_removeFeedAd(final String key){
		// Marked hidden at once, before the UI work runs, so feedAdToView and ad_updatePosFeedAd
		// stop acting on this key right away.
		mapTTNativeExpressAdShow.put(key, "");
		app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	FrameLayout keyLayout = (FrameLayout) mapTTNativeExpressAdFrameLayout.get(key);
        		if (keyLayout != null) {
        			keyLayout.removeAllViews();
        		}
        		// clear() drops the placement data of every key, not only this one, so each slot
        		// needs a new ad_showFeedAd before feedAdToView can place it.
        		mapTTNativeExpressAdData.clear();
            }
		});
	}

	/**
	 * Requests adCount banner-type native ads and sends the first ad's text fields and image URLs
	 * to callback. The ad is not displayed from Java.
	 */
	public static void ad_loadBannerAd(final String key, String jsonArg, int adCount,final String callback) {
		//创建广告请求参数AdSlot,具体参数含义参考文档
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId("901121423")
				.setAdCount(adCount)
				.setNativeAdType(AdSlot.TYPE_BANNER)
				.setImageAcceptedSize(600, 320)
				.build();

		mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
			@Override
			public void onError(int code, String message) {
				HashMap<String, Object> params = jsonObject();
				params.put("code", code);
				params.put("message", message);
				callJsFuncTypeArg(callback, key, "onError", params);
			}

			@Override
			public void onNativeAdLoad(List<TTNativeAd> ads) {
				if (ads.get(0) == null) {
					HashMap<String, Object> params = jsonObject();
					params.put("error", "ads == null || ads.isEmpty()");
					callJsFuncTypeArg(callback, key, "onNativeAdLoad", params);
					return;
				}
				TTNativeAd ad = ads.get(0);
				//得到广告素材
				TTImage image = ad.getImageList().get(0);
				String imageUrl = image.getImageUrl();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("title", ad.getTitle());
				params.put("url", imageUrl);
				params.put("description", ad.getDescription());
				params.put("buttonText", ad.getButtonText());
				params.put("icon", ad.getIcon().getImageUrl());
				// videoImage is included only when the ad has a video cover.
				if (ad.getVideoCoverImage() != null) {
					params.put("videoImage", ad.getVideoCoverImage().getImageUrl());
				}
				callJsFuncTypeArg(callback, key, "onNativeAdLoad", params);
			}
		});
	}
    
    /**
     * Forwards a design event and its JSON data to AppAnalyticsKit on the GL thread.
     */
    public static void ym_postDesignEvent(final String eventKey, final String jsonData) {
    	app.runOnGLThread(new Runnable() {
       		 @Override
       		 public void run() {
       			AppAnalyticsKit.getInstance().postDesignEvent(eventKey, jsonData);
       		 }
       	 });
       }
    
    
}
