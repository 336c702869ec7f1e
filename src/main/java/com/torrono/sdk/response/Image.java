/*
 * A serializable image reference: its url with width w and height h.
 */
package com.torrono.sdk.response;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
    public int w;
    public int h;
}
