/*
 * Filters a download list down to the items whose task carries an AdExtra in appObj. It returns a
 * new list and leaves the input unchanged.
 */
package adsdk.internal.core.download;

import java.util.ArrayList;
import java.util.List;

import app.ad.sdk.download.model.AdExtra;
import app.ad.sdk.download.task.DownloadItem;

public class DownloadUtils {
    /**
     * The downloads that belong to an ad, as a new list.
     */
    public static List<DownloadItem> toAdList(List<DownloadItem> downloads) {
        List<DownloadItem> items = new ArrayList<>();
        for (DownloadItem item : downloads) {
            if (item.task.appObj instanceof AdExtra) {
                items.add(item);
            }
        }
        return items;
    }
}
