/*
 * Loads rewarded-video and feed ads from the Pangle (Bytedance open ad) SDK, caches one ad per
 * slot id, and later shows them on request from the Cocos JavaScript layer. The native ad loader
 * must exist, via init, before any load call, or loads return silently. Loaded ads go into two
 * static maps keyed by slot id, and the show methods read them back. A finished video reports to
 * JavaScript through the Cocos bridge on the GL thread. A feed ad is laid out from a JSON string,
 * inflated into a layout chosen by position name, added to the activity, and then filled with the
 * ad's title, images or video, and a download or action button.
 */
package common.ads;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.chaosu.idiom.R;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DownloadStatusController;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class CSJADManager {

    private final static String TAG = "CSJADManager";

    //穿山甲视频广告容器
    private static Map<String, TTRewardVideoAd> csjVideoMap = new HashMap<>();

    //穿山甲feed广告容器
    private static Map<String, TTFeedAd> csjFreedMap = new HashMap<>();

    /**
     * 穿山甲广告变量
     */
    public static TTAdNative mTTAdNative;

    // 初始化穿山甲
    public static void init() {
        // Must run before loadCSJVideoAd or loadCSJFreedAd, because both return without requesting
        // anything while mTTAdNative is still null.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(AppActivity.app);
    }

    public static void init2() {
        TTAdManagerHolder.get().requestPermissionIfNecessary(AppActivity.app);
    }

    /**
     * 加载视频广告
     */
    public static void loadCSJVideoAd(final String data, final String slotId) {
        // Requests a single portrait ad; the reward name and amount are passed to the SDK with the
        // request, and this class does not read them back.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("金币") //奖励的名称
                .setRewardAmount(3)  //奖励的数量
                .setOrientation(1)
                .build();

        // The slot is built first but discarded here if init has not run, so no callback fires and
        // the map is left unchanged.
        if (mTTAdNative == null) {
            return;
        }

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("qire", "error:" + message);
            }

            @Override
            public void onRewardVideoCached() {
                Log.d("qire", "rewardVideoAd video cached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                Log.d("qire", "rewardVideoAd loaded");
                ttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Log.d("qire", "rewardVideoAd show");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d("qire", "rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d("qire", "rewardVideoAd close");
                        // The close callback is posted to the Cocos GL thread because the
                        // JavaScript bridge has to be called there rather than on the SDK's
                        // callback thread.
                        AppActivity.app.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                //广告关闭后回调给 JS
                                Log.d("qire", "msg:"+data);
                                // 转义后放入 JS 单引号字符串
                                String safeData = data == null ? null : data.replace("\\", "\\\\")
                                        .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                                // Backslashes are escaped first so the backslashes added for
                                // quotes and newlines are not doubled; for example it's becomes
                                // it\'s and the call stays one valid JS string. A null data
                                // concatenates as the text null.
                                Cocos2dxJavascriptJavaBridge.evalString("AdUtil.onVideoAdBack('" + safeData + "')");
                            }
                        });

                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d("qire", "rewardVideoAd complete");
                    }

                    @Override
                    public void onVideoError() {
                        Log.d("qire", "rewardVideoAd onVideoError");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Log.d("qire", "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.d("qire", "rewardVideoAd onSkippedVideo");
                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
                ttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }
                });
                Log.d(TAG, "穿山甲添加一个 视频 预加载data");
                // The ad is stored only once it is loaded, so showCSJVideoAd for this slot returns
                // false until this point is reached.
                csjVideoMap.put(slotId, ttRewardVideoAd);
            }
        });
    }

    /**
     * 穿山甲 video 广告是否加载完毕 广告加载完成才能支持播放
     *
     * @param adId 作为广告的 id来检测这个广告有没有加载
     * @return 找到已加载的广告并开始播放时返回 true
     */
    public static boolean showCSJVideoAd(String adId) {
        // Scans every entry and compares keys, so the result is the same as a direct lookup by
        // adId; a null adId matches nothing and yields false.
        for (Map.Entry<String, TTRewardVideoAd> entry : csjVideoMap.entrySet()) {
            final String key = entry.getKey();
            Log.d(TAG, "穿山甲 视频 广告ID：" +key);
            if (key.equals(adId)) {
                final TTRewardVideoAd videoAd = entry.getValue();
                if (videoAd != null) {
                    // Playback is posted to the UI thread, so true means an ad was found and
                    // queued for showing, not that it has already appeared.
                    AppActivity.app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 正式开始播
                            videoAd.showRewardVideoAd(AppActivity.app);
                        }
                    });
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 加载图文广告
     *
     * @param slotId 图文广告的预加载id
     */
    public static void loadCSJFreedAd(final String data, final String slotId) {

        //创建feed广告请求类型参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(slotId) //广告id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 720)
                .setAdCount(3) //请求广告数量
                .build();

        // Same guard as the video load: without init the request is dropped and the map keeps any
        // earlier ad for this slot.
        if (mTTAdNative == null) {
            return;
        }
        //请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                // An empty or null result only shows a toast; any ad already cached for this slot
                // remains available to showCSJFreedAd.
                if (ads == null || ads.isEmpty()) {
                    Toast.makeText(AppActivity.app, "on FeedAdLoaded: ad is null!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Up to three ads are requested but only the first is kept, so the rest are
                // discarded.
                TTFeedAd ad = ads.get(0);
                Log.d(TAG, "穿山甲添加一个 图文 预加载data");
                csjFreedMap.put(slotId, ad);
            }
        });
    }

    /**
     * @param slotId 图文广告 预加载的对应id
     * @return 返回穿山甲广告的view
     */
    public static View showCSJFreedAd(final String freedData, String slotId) {
        // 遍历流
        for (Map.Entry<String, TTFeedAd> entry : csjFreedMap.entrySet()) {
            final String key = entry.getKey();
            Log.d(TAG, "穿山甲 图文 广告ID：" + key);
            if (key.equals(slotId)) {
                TTFeedAd feedAd = entry.getValue();
                if (feedAd != null) {
                    // Returns the built view, or null when the slot has no cached ad or when
                    // setViewData rejects the JSON.
                    return setViewData(freedData, feedAd);
                }
            }
        }
        return null;
    }

    /**
     * view 处理
     */
    private static View setViewData(final String data, TTFeedAd ad) {
        int x;
        int y;
        int w;
        int h;
        String name;
        boolean justImg;
        // 接受js解析成的json参数
        try {
            // The JSON must carry int x, y, w, h and index, a string name and a boolean justImg;
            // if any is missing or has the wrong type, the method returns null before a view is
            // created or added.
            JSONObject json = new JSONObject(data);
            x = json.getInt("x");
            y = json.getInt("y");
            w = json.getInt("w");
            h = json.getInt("h");
            json.getInt("index");
            name = json.getString("name");
            justImg = json.getBoolean("justImg");
        } catch (Exception e) {
            Log.d("qire", "解析参数失败:" + e.toString());
            return null;
        }

        // 父容器
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Margins place the ad inside a full-size frame, so x and y are pixel offsets from the
        // parent's top-left corner.
        params.leftMargin = x;
        params.topMargin = y;
        // A zero width or height keeps MATCH_PARENT. For awardPop0 only the width is applied, so
        // w=600 and h=400 give a width of 600 with the height still filling the parent.
        if (!"awardPop0".equals(name)) {
            if (0 != w) {
                params.width = w;
            }
            if (0 != h) {
                params.height = h;
            }
        }
        else {
            if (0 != w) {
                params.width = w;
            }
        }

        // 广告view
        View adView = null;
        if (justImg) {
            adView = LayoutInflater.from(AppActivity.app).inflate(R.layout.layout_ggl_ad, null, false);
            // The image-only layout is tagged with 10000, which lets other code find it through
            // the view tag.
            adView.setTag("10000");
            AppActivity.app.addAd(adView, params);
        } else {
            //按广告位置选择布局
            if (name.contains("sign")) {
                adView = LayoutInflater.from(AppActivity.app).inflate(R.layout.layout_sign_content,
                        null, false);
            } else if ("lottory0".equals(name)) {
                adView = LayoutInflater.from(AppActivity.app).inflate(R.layout.layout_reward,
                        null, false);
            } else if ("lottoryAd0".equals(name)) {
                adView = LayoutInflater.from(AppActivity.app).inflate(R.layout.layout_ad_small, null,
                        false);
            } else if ("awardPop0".equals(name)) {
                adView = LayoutInflater.from(AppActivity.app).inflate(R.layout.layout_pop_01, null,
                        false);
            }
            else {
                adView = LayoutInflater.from(AppActivity.app).inflate(R.layout.activity_csj_feed,
                        null, false);
            }
            // The view is added to the activity before it is filled, so it appears first and its
            // content is set immediately afterwards.
            AppActivity.app.addAd(adView, params);
        }

        // 广告view 数据填充
        setFreedView(adView, ad, w, h, name);

        return adView;
    }

    /**
     * 填充内容
     *
     * @param adView 视频或图文广告 布局 view添加
     * @param ad     视频或图文广告对象
     * @param fw 广告自定义宽度
     * @param fh 广告自定义高度
     * @param name 广告位置标识
     */
    private static void setFreedView(View adView, TTFeedAd ad, int fw, int fh, String name) {
        // adView cannot be null at this point in the current flow, since every branch in
        // setViewData inflates a layout; the guard only protects other callers.
        if (adView == null) return;
        // container容器 触发广告/其他事件都填充后
        final LinearLayout container = adView.findViewById(R.id.ll_container);
        final TextView tvTitle = adView.findViewById(R.id.tv_title);
        final TextView tvDes = adView.findViewById(R.id.tv_des);
        final TextView tvState = adView.findViewById(R.id.tv_state);
        final ImageView iv_icon = adView.findViewById(R.id.iv_icon);
        final ImageView iv_poster = adView.findViewById(R.id.iv_poster);
        final FrameLayout fl_video = adView.findViewById(R.id.fl_video);
        final RelativeLayout rlPosterContainer = adView.findViewById(R.id.rl_poster_container);
        final LinearLayout ll_title_container = adView.findViewById(R.id.ll_title_container);
        final LinearLayout llDesContainer = adView.findViewById(R.id.ll_des_container);
        final GifImageView gif_iv;
        /**
         * awardPop0 位置定制字体
         */
        if ("awardPop0".equals(name)) {
            Typeface face = Typeface.createFromAsset(AppActivity.app.getAssets(), "res/font/TTDaYuanJ.ttf");
            tvState.setTypeface(face);
            gif_iv = adView.findViewById(R.id.gif_iv);
        }
        // The whole ad view and the container are clickable, while the state button and the
        // container are registered as creative areas, which the SDK treats as the places that
        // start the ad's action such as a download.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(container);
        clickViews.add(adView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(tvState);
        creativeViews.add(container);

        //注册可点击区域和创意区域
        ad.registerViewForInteraction(container, clickViews, creativeViews, null);

        tvTitle.setText(ad.getTitle());
        tvDes.setText(ad.getDescription());

        TTImage icon = ad.getIcon();
        // The icon is loaded only when the SDK reports it as valid, so the layout's default image
        // stays otherwise.
        if (icon != null && icon.isValid()) {
            Glide.with(AppActivity.app).load(icon.getImageUrl()).into(iv_icon);
        }

        // 5: 视频素材
        if (5 == ad.getImageMode()) {
            fl_video.setVisibility(View.VISIBLE);
            iv_poster.setVisibility(View.GONE);
            View videoView = ad.getAdView();
            if (videoView != null) {
                // The poster height is the width scaled by 9/16, e.g. fw=640 gives 360. It is
                // applied only when both a custom width and height were given; otherwise the
                // layout's own height is kept.
                int height = (int) (fw * 0.5625f);
                if (0 != fw && 0 != fh) {
                    initHeight(fh, llDesContainer, rlPosterContainer, ll_title_container, height);
                }
                // 下塞一个视频view
                if (videoView.getParent() == null) {
                    fl_video.removeAllViews();
                    fl_video.addView(videoView);
                }
            }
        } else {
            fl_video.setVisibility(View.GONE);
            iv_poster.setVisibility(View.VISIBLE);
            List<TTImage> imageList = ad.getImageList();
            // Only the first image is shown; with no images the poster stays visible but keeps the
            // layout's default content.
            if (imageList != null && !imageList.isEmpty()) {
                TTImage image = imageList.get(0);
                int height = (int) (fw * 0.5625f);
                if (0 != fw && 0 != fh) {
                    initHeight(fh, llDesContainer, rlPosterContainer, ll_title_container, height);
                }
                Glide.with(AppActivity.app).load(image.getImageUrl()).into(iv_poster);
            }
        }

        // A dial action, an app download, or a browser or landing page for details. Any other
        // value leaves tvState with the text from the layout.
        switch (ad.getInteractionType()) {
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                tvState.setText("立即拨打");
                break;
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                // Downloads need an activity to start from. The listener sets the button text as
                // the state changes, and the click handler pauses or resumes the download.
                ad.setActivityForDownloadApp(AppActivity.app);
                bindDownloadListener(tvState, ad, name);
                bindDownLoadStatusController(tvState, ad);
                break;
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
                tvState.setText("查看详情");
                break;
        }
    }

    /**
     * 点击开始下载的view
     *
     * @param tvState 下载状态按钮
     */
    private static void bindDownLoadStatusController(TextView tvState, TTFeedAd trueAd) {

        //获取下载状态
        final DownloadStatusController downStatusController = trueAd.getDownloadStatusController();
        // The controller is fetched once when the handler is bound, so a click when the ad has no
        // controller does nothing.
        tvState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downStatusController != null) {
                    //改变下载状态
                    downStatusController.changeDownloadStatus();
                    Log.d(TAG, "改变下载状态");
                }
            }
        });

    }

    /**
     * 下载的监听
     *
     * @param tvState 显示下载状态的按钮
     * @param trueAd  图文广告对象
     */
    private static void bindDownloadListener(TextView tvState, TTFeedAd trueAd, String pos) {
        // Each callback replaces the button text, so the label always shows the latest download
        // state the SDK has reported.
        trueAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                tvState.setText("立即下载");
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                Log.d(TAG, "onDownloadActive fileName :  " + fileName + "-------appName : " +
                        appName);
                // A total of zero or less would make the percentage a division by zero, so 0% is
                // shown instead.
                if (totalBytes <= 0L) {
                    tvState.setText("下载" + 0 + "%");
                } else {
                    // Integer math truncates, e.g. 2,500 of 10,000 bytes gives 25, and 9,999 of
                    // 10,000 gives 99, so 100% appears only when all bytes have arrived.
                    tvState.setText("下载" + (currBytes * 100 / totalBytes) + "%");
                }

            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                Log.d(TAG, "onDownloadPaused fileName :  " + fileName + "-------appName : " +
                        appName);

                tvState.setText("下载暂停");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                         String appName) {
                Log.d(TAG, "onDownloadFailed fileName :  " + fileName + "-------appName : " +
                        appName);
                tvState.setText("下载失败");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(TAG, "onInstalled fileName :  " + fileName + "-------appName : " + appName);

                tvState.setText("立即体验");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(TAG, "onDownloadFinished fileName :  " + fileName + "-------appName : " +
                        appName);
                tvState.setText("立即安装");
            }
        });
    }

    /**
     * Sets only the poster container's height to the computed value; assigning the params back
     * through setLayoutParams is what triggers a new layout pass.
     */
    private static void initHeight(int fh, LinearLayout llDesContainer,
                                  RelativeLayout rlPosterContainer, LinearLayout ll_title_container,
                                  int height) {
        ViewGroup.LayoutParams layoutParams = rlPosterContainer.getLayoutParams();
        // Changing the height on the params object alone is not enough to update the view until
        // setLayoutParams is called on the next line.
        layoutParams.height = height;
        rlPosterContainer.setLayoutParams(layoutParams);
    }
}
