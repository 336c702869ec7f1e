/*
 * A process-wide list of DownloadItems, reached through Holder.INSTANCE. add wraps a task, appends
 * it and starts it at once, so every added task enters the waiting state immediately.
 */
package adsdk.internal.core.net.download;

import java.util.ArrayList;

import app.ad.sdk.download.task.DownloadItem;
import app.ad.sdk.engine.task.DownloadTask;

/**
 * All downloads of this run, in the order they were added (main thread only).
 */
public class DownloadManager {
    public static class Holder {
        public static final DownloadManager INSTANCE = new DownloadManager();
    }

    public final ArrayList<DownloadItem> downloads = new ArrayList<>();

    public ArrayList<DownloadItem> getDownloads() {
        // Returns the live list, not a copy.
        return downloads;
    }

    public DownloadItem add(DownloadTask task) {
        DownloadItem item = new DownloadItem(task);
        downloads.add(item);
        item.start();
        return item;
    }
}
