/*
 * DownloadItem.dispatch calls these according to the task status. tag is free data for the caller.
 * onStart fires before the first progress of a run, and onDownloaded fires once, with the file.
 */
package app.ad.sdk.download.task;

import app.ad.sdk.engine.task.DownloadTask;

/**
 * Events of one download, delivered on the main thread.
 */
public abstract class DownloadCallback {
    public Object tag;

    public DownloadCallback(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(DownloadTask task);

    public abstract void onProgress(DownloadTask task);

    public abstract void onPause(DownloadTask task);

    public abstract void onError(DownloadTask task);

    public abstract void onDownloaded(Object result, DownloadTask task);
}
