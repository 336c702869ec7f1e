/*
 * A plain holder. DownloadItem reads adContent from it to pass to download listeners.
 */
package app.ad.sdk.download.model;

import com.torrono.sdk.response.AdContent;

/**
 * The ad a download belongs to, kept in DownloadTask.appObj.
 */
public class AdExtra {
    public String adId;
    public AdContent adContent;
    public String iconUrl;
    public String adName;
}
