/*
 * A serializable holder for a reward's notify URL and its remain_sec value.
 */
package com.torrono.sdk.response;

import java.io.Serializable;

public class Reward implements Serializable {
    public String reward_notify_url;
    public int remain_sec;
}
