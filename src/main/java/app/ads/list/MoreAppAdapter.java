/*
 * Shows recommended ads as a list of icons. Each bind reports the ad's impression trackers and
 * logs an impression when trackers exist. It also posts a task that loads the icon and logs a
 * load-success event with icon size, elapsed time and whether the icon URL is a GIF. Tapping an
 * icon passes the ad to `ClickHandler` and reports its click trackers.
 */
package app.ads.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.torrono.sdk.R;
import com.torrono.sdk.response.AdContent;

import app.ad.util.AdUtils;
import app.ad.net.AdEventLogger;
import app.ad.net.TrackerReporter;
import app.ad.click.ClickHandler;

import java.util.List;

/**
 * 更多广告列表适配器
 * 用于展示推荐的广告列表
 */
public class MoreAppAdapter extends RecyclerView.Adapter<MoreAppAdapter.MoreAppViewHolder> {
    public final Context context;
    /**
     * Kept as the caller's list and read directly, so it must be non-null, and changes need the
     * usual adapter notifications.
     */
    public final List<AdContent> ads;

    public static class MoreAppViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;

        public MoreAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.flat_icon);
        }
    }

    public MoreAppAdapter(Context context, List<AdContent> data) {
        this.context = context;
        this.ads = data;
    }

    @NonNull
    @Override
    public MoreAppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.flat_item_more_app, parent, false);
        return new MoreAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppViewHolder holder, int position) {
        AdContent content = ads.get(position);
        // bindContent runs on the main thread after this bind returns.
        holder.itemView.post(() -> bindContent(content, holder));
        holder.icon.setOnClickListener(v -> onItemClick(content, v));
        // Runs on every bind, so a row scrolled out and back in reports its impression again.
        if (!AdUtils.isEmpty(content.impTrackers)) {
            TrackerReporter.reportImpressions(content.impTrackers);
            AdEventLogger.logImpression(content, context, "0");
        }
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    private void bindContent(AdContent content, MoreAppViewHolder holder) {
        Glide.with(context).load(content.icon == null ? null : content.icon.url).into(holder.icon);
        String adType = content.adType;
        // Milliseconds since `content.start`; for example, a start of 1000 and a current time of
        // 3500 give "2500".
        long duration = System.currentTimeMillis() - content.start;
        String durationStr = String.valueOf(duration);
        String size = "";
        String gifCache = "";
        if (content.icon != null) {
            // Size is "w*h", such as "320*240". `gifCache` is "true" when ".gif" appears anywhere
            // in the URL. Both stay empty when the ad has no icon.
            size = content.icon.w + "*" + content.icon.h;
            gifCache = content.icon.url.contains(".gif") ? "true" : "false";
        }
        AdEventLogger.logLoadSuccess(content, size, durationStr, context, gifCache, adType);
    }

    private void onItemClick(AdContent content, View v) {
        // Click handling goes to `ClickHandler`, and click trackers are reported after it returns.
        new ClickHandler(context, "0", content.adType).handleClick(content, false);
        TrackerReporter.reportClicks(content);
    }
}
