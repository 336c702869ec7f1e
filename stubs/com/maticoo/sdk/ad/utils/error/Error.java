// Stand-in for the Maticoo SDK's ad Error: why an ad failed to load or show.
package com.maticoo.sdk.ad.utils.error;

public class Error {
    private final String message;

    public Error(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
