/*
 * DownloadItem.dispatch calls this with a task's tag, its new status code and its ad content, if
 * any.
 */
package adsdk.internal.core.download.listener;

import com.torrono.sdk.response.AdContent;

/**
 * Told on the main thread whenever a download changes status.
 */
public interface DownloadListener {
    void onStatusChanged(String downloadId, int status, AdContent content);
}
