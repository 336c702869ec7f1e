/*
 * A plain holder for the config reply: an update stamp and base settings.
 */
package com.torrono.sdk.response;

/** The init (sdk_conf) reply. */
public class InitResponse {
    public String lastupdatetime;
    public BaseBean base;
}
