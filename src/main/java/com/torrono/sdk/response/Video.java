/*
 * A serializable video: its url and five tracker lists, which MediaPlayerView sends in order at
 * start, at each quartile and at completion.
 */
package com.torrono.sdk.response;

import java.io.Serializable;
import java.util.List;

public class Video implements Serializable {
    public String url;
    public List<String> imp_trackers;
    public List<String> imp2_trackers;
    public List<String> imp5_trackers;
    public List<String> imp7_trackers;
    public List<String> impf_trackers;
}
