/*
 * Lists download tasks in a `RecyclerView`, each row showing icon, name, size, speed, a progress
 * bar and one action button. `items` is set from outside. On each bind, a `DownloadTaskCallback`
 * is put into the item's `listener4Callback` under the task tag, and the row is drawn from the
 * task's current state. The callback then redraws the row on progress, logs the download start,
 * and installs the APK and logs success when the download finishes. The row button reads the
 * task's numeric status to pause, start or install, then redraws.
 */
package app.ads.list;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.TorroNoSdk;
import com.torrono.sdk.R;
import com.torrono.sdk.ui.view.NumberProgressBar;

import app.ad.sdk.download.model.AdExtra;
import app.ad.sdk.download.task.DownloadCallback;
import app.ad.sdk.download.task.DownloadItem;
import app.ad.sdk.engine.task.DownloadTask;
import app.ad.net.AdEventLogger;
import app.ad.net.ApkInstaller;

import java.io.File;
import java.util.List;

/**
 * The adapter is raw, so `onBindViewHolder` casts holders; this works because `onCreateViewHolder`
 * only makes `DownloadViewHolder`.
 */
public class DownloadAdapter extends RecyclerView.Adapter {


    /**
     * Null shows an empty list; once it has entries, `onBindViewHolder` reads it by position.
     */
    public List<DownloadItem> items;
    public Context context;

    public DownloadAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.flat_download_item, parent, false);
        return new DownloadViewHolder(view);
    }

    /**
     * Holders are recycled, so each callback compares its own tag with `holder.taskId` before
     * touching the row. For example, if a row moves from task A to task B, A's progress no longer
     * redraws B's row. The comparison is by reference and matches because bind passes the same
     * `String` object to both.
     */
    public class DownloadTaskCallback extends DownloadCallback {

        public DownloadViewHolder holder;

        public DownloadTaskCallback(Object tag, DownloadViewHolder holder) {
            super(tag);
            this.holder = holder;
        }

        @Override
        public void onError(DownloadTask task) {

        }

        @Override
        public void onDownloaded(Object result, DownloadTask task) {
            // `appObj` must be an `AdExtra` or null, or the cast throws.
            AdExtra adExtra = (AdExtra) task.appObj;
            if (adExtra != null) {
                // Installs as soon as the file is complete, passing the ad id and task tag along
                // with the downloaded file.
                ApkInstaller.installApk(context, adExtra.adId, task.tag, new File(task.filePath));
                if (adExtra.adContent != null) {
                    AdEventLogger.logDownloadSuccess(adExtra.adContent, TorroNoSdk.appContext);
                }
            }
            Object taskId = tag;
            // Unregisters this callback only while the holder still shows this task; `holder.task`
            // is then the item that holds it.
            if (taskId == holder.taskId) {
                holder.task.listener4Callback.remove(taskId);
            }


        }

        @Override
        public void onStart(DownloadTask task) {
            // Logs the start only for tasks that carry an `AdExtra` with ad content.
            if (task != null) {
                AdExtra adExtra = (AdExtra) task.appObj;
                if (adExtra != null) {
                    if (adExtra.adContent != null) {
                        AdEventLogger.logDownloadStart(adExtra.adContent, TorroNoSdk.appContext);
                    }

                }
            }
        }

        @Override
        public void onProgress(DownloadTask task) {
            Object taskId = tag;
            // Progress is drawn only if this row still belongs to the task.
            if (taskId == holder.taskId) {
                holder.updateView(task);
            }
        }

        @Override
        public void onPause(DownloadTask task) {

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DownloadViewHolder pHolder = (DownloadViewHolder) holder;
        DownloadItem task = items.get(position);
        // The task tag is both the key in `listener4Callback` and the identity that callbacks
        // check against the holder.
        String taskId = task.task.tag;
        pHolder.task = task;
        pHolder.taskId = taskId;
        DownloadTaskCallback callback = new DownloadTaskCallback(taskId, pHolder);
        task.listener4Callback.put(taskId, callback);
        DownloadTask downloadTask = task.task;
        AdExtra adExtra = (AdExtra) downloadTask.appObj;
        // Tasks without an `AdExtra` show the task's own name and load no icon.
        if (adExtra != null) {
            Glide.with(context).load(adExtra.iconUrl).into(pHolder.icon);
            pHolder.name.setText(adExtra.adName);
        } else {
            pHolder.name.setText(downloadTask.name);
        }
        // Draws the current state right away instead of waiting for the next progress callback.
        pHolder.updateView(task.task);
    }


    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;
        public TextView sizeText;
        public TextView speedText;
        public NumberProgressBar progressBar;
        public TextView actionButton;

        public String taskId;
        public DownloadItem task;

        public DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            sizeText = itemView.findViewById(R.id.downloadSize);
            speedText = itemView.findViewById(R.id.netSpeed);
            progressBar = itemView.findViewById(R.id.pbProgress);
            actionButton = itemView.findViewById(R.id.start);
            actionButton.setOnClickListener(v -> onActionClick(v));
        }

        // status: 0 init, 1 waiting, 2 downloading, 3 paused, 4 failed, 5 downloaded
        private void onActionClick(View v) {
            DownloadTask task = this.task.task;
            if (task == null) {
                return;
            }
            switch (task.status) {
                case 2:
                    this.task.pause();
                    break;
                case 3:
                case 4:
                case 0:
                    this.task.start();
                    break;
                case 5:
                    AdExtra adExtra = (AdExtra) task.appObj;
                    if (adExtra != null) {
                        ApkInstaller.installApk(context, adExtra.adId, task.tag, new File(task.filePath));
                    }
                    break;
            }
            // Redraws from the task's status as it stands right after the action.
            updateView(task);
        }

        // update ui
        public final void updateView(DownloadTask task) {
            if (task == null) {
                return;
            }
            // `formatFileSize` produces locale-formatted sizes, shown as "downloaded/total".
            String downloadedS = Formatter.formatFileSize(context, task.progressBytes);
            String totalS = Formatter.formatFileSize(context, task.totalBytes);
            sizeText.setText(downloadedS + "/" + totalS);

            switch (task.status) {
                case 0:
                    speedText.setText("");
                    actionButton.setText("download");
                    break;
                case 1:
                    speedText.setText("");
                    actionButton.setText("pending");
                    break;
                case 2:
                    // Speed is shown only while downloading, formatted as a file size with "/s"
                    // appended.
                    String speed = Formatter.formatFileSize(context, task.speed);
                    speedText.setText(String.format("%s/s", speed));
                    actionButton.setText("pause");
                    break;
                case 3:
                    speedText.setText("");
                    actionButton.setText("continue");
                    break;
                case 4:
                    speedText.setText("");
                    actionButton.setText("reload");
                    break;
                case 5:
                    speedText.setText("");
                    actionButton.setText("install");
                    break;
            }
            // The bar runs from 0 to 10000, so a `progress` fraction keeps two decimal places of
            // percent; for example 0.45678 × 10000 = 4567.8, which the cast truncates to 4567.
            progressBar.setMax(10000);
            progressBar.setProgress((int) (10000 * task.progress));
        }
    }
}
