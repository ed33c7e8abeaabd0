/*
 * Stand-in for the ad SDK's control of an ad's app download: each change starts or pauses it.
 */
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    void changeDownloadStatus();
}
