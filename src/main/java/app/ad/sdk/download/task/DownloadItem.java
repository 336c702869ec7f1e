/*
 * start bumps the task's runId, marks the task waiting and queues it on one shared thread. The
 * task's change notices are posted to the main thread. There dispatch maps each status to callback
 * methods and remembers the last status, so start and finish events fire once.
 */
package app.ad.sdk.download.task;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import adsdk.internal.core.download.listener.DownloadListener;
import adsdk.internal.core.util.web.WebViewCache;
import app.ad.sdk.download.model.AdExtra;
import app.ad.sdk.engine.task.DownloadTask;

/**
 * A download task with its callbacks (by tag). Downloads run one at a time; a started task waits
 * (status 1) for its turn. Every status change is also told to WebViewCache's download listeners.
 */
public class DownloadItem {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final DownloadTask task;
    public final Map<String, DownloadCallback> listener4Callback = new ConcurrentHashMap<>();
    /**
     * The status seen at the previous dispatch; it starts at 0.
     */
    private int lastStatus;

    public DownloadItem(DownloadTask task) {
        this.task = task;
    }

    public void start() {
        // A new id makes any run still in flight stop at its next check, and a queued run holding
        // an older id is skipped.
        int id = ++task.runId;
        task.status = 1;
        dispatch();
        EXECUTOR.execute(() -> {
            if (id == task.runId) {
                task.execute(id, () -> MAIN.post(this::dispatch));
            }
        });
    }

    public void pause() {
        task.runId++;
        task.status = 3;
    }

    private void dispatch() {
        int status = task.status;
        // Iterates a copy, so callbacks may add or remove entries while being called. Statuses 0
        // and 1 call no callback method.
        for (DownloadCallback callback : new ArrayList<>(listener4Callback.values())) {
            switch (status) {
                case 2:
                    if (lastStatus != 2) {
                        callback.onStart(task);
                    }
                    callback.onProgress(task);
                    break;
                case 3:
                    callback.onPause(task);
                    break;
                case 4:
                    callback.onProgress(task);
                    callback.onError(task);
                    break;
                case 5:
                    if (lastStatus != 5) {
                        callback.onProgress(task);
                        callback.onDownloaded(new File(task.filePath), task);
                    }
                    break;
            }
        }
        // Listeners hear only real transitions. Repeated progress posts while the status stays 2
        // reach the callbacks but not the listeners.
        if (status != lastStatus) {
            AdExtra extra = (AdExtra) task.appObj;
            for (DownloadListener listener : WebViewCache.getInstance().downloadListeners) {
                listener.onStatusChanged(task.tag, status, extra == null ? null : extra.adContent);
            }
        }
        lastStatus = status;
    }
}
