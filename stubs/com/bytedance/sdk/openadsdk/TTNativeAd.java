/*
 * Stand-in for the ad SDK's native ad: title, description, button word, icon and image (or
 * video cover) made from the slot; a click on its registered views acts on it.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd extends BaseAd {
    static final int IMAGE_MODE_LARGE_IMG = 3;
    static final int IMAGE_MODE_VIDEO = 5;
    final int imageMode;
    private final TTImage icon;
    private final List<TTImage> imageList;

    TTNativeAd(Context context, AdSlot slot, int index) {
        super(context, slot, index);
        // Even indexes give large-image ads and odd ones video ads; the real SDK takes the mode
        // from the served ad.
        imageMode = index % 2 == 0 ? IMAGE_MODE_LARGE_IMG : IMAGE_MODE_VIDEO;
        icon = image("icon", 108, 108);
        imageList = Collections.singletonList(image("image", slot.imageWidth, slot.imageHeight));
    }

    public String getTitle() {
        return title();
    }

    public String getDescription() {
        return "广告位 " + slot.codeId + " 的第 " + (index + 1) + " 条广告";
    }

    public String getButtonText() {
        switch (interactionType) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                return "下载";
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                return "拨打";
            default:
                return "查看";
        }
    }

    public TTImage getIcon() {
        return icon;
    }

    public List<TTImage> getImageList() {
        return imageList;
    }

    public TTImage getVideoCoverImage() {
        return imageMode == IMAGE_MODE_VIDEO ? imageList.get(0) : null;
    }

    public int getImageMode() {
        return imageMode;
    }

    public DownloadStatusController getDownloadStatusController() {
        return interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD ? this : null;
    }

    public void setActivityForDownloadApp(Activity activity) {
        // The stand-in asks no confirmation before a download, so it needs no activity.
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, final AdInteractionListener listener) {
        // Click and creative views both report onAdClicked and toggle the download. The real SDK
        // reports creative clicks through onAdCreativeClick and also calls onAdShow, which this
        // stub never does.
        View.OnClickListener onClick = view -> {
            changeDownloadStatus();
            if (listener != null) {
                listener.onAdClicked(view, this);
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(onClick);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(onClick);
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);
    }
}
