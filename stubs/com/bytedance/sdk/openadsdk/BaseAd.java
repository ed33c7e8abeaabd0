/*
 * Stand-in for what every ad of the stand-in ad SDK has: the slot it was loaded for, its place
 * in that load, how the user acts on it, its image material (solid placeholder images written to
 * the app's cache, no network) and the download of its app.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

abstract class BaseAd implements DownloadStatusController {
    private static final long APP_SIZE = 1 << 20;
    final Context context;
    final AdSlot slot;
    final int index;
    final int interactionType;
    final Handler main = new Handler(Looper.getMainLooper());
    private TTAppDownloadListener downloadListener;
    private boolean downloading;
    private long downloaded;

    BaseAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        this.index = index;
        // The type cycles by index: 0 gives browser (2), 1 landing page (3), 2 download (4), 3
        // dial (5), where the real SDK takes it from the served ad.
        this.interactionType = TTAdConstant.INTERACTION_TYPE_BROWSER + index % 4;
    }

    public int getInteractionType() {
        return interactionType;
    }

    String title() {
        return "广告 " + slot.codeId + "-" + (index + 1);
    }

    TTImage image(String kind, int width, int height) {
        File file = new File(context.getCacheDir(), "ttad/" + slot.codeId + "-" + index + "-" + kind + ".png");
        if (!file.exists() && width > 0 && height > 0) {
            file.getParentFile().mkdirs();
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor("icon".equals(kind) ? 0xFFFF7A00 : 0xFF2F6FDE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                file.delete();
            }
        }
        return new TTImage(width, height, file.exists() ? Uri.fromFile(file).toString() : null);
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
        if (interactionType == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            listener.onIdle();
        }
    }

    @Override
    public void changeDownloadStatus() {
        if (downloadListener == null || interactionType != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        String fileName = slot.codeId + ".apk";
        if (downloading) {
            downloading = false;
            downloadListener.onDownloadPaused(APP_SIZE, downloaded, fileName, title());
            return;
        }
        // Each start adds half of a fake 1 MiB file and fetches nothing, unlike the real SDK,
        // which downloads the app. Start, pause, start therefore reports active, paused, then
        // finished.
        downloaded = Math.min(APP_SIZE, downloaded + APP_SIZE / 2);
        downloading = downloaded < APP_SIZE;
        if (downloading) {
            downloadListener.onDownloadActive(APP_SIZE, downloaded, fileName, title());
        } else {
            downloadListener.onDownloadFinished(APP_SIZE, fileName, title());
        }
    }
}
