// Stand-in for the Maticoo SDK's InternalError: why init failed.
package com.maticoo.sdk.utils.error;

public class InternalError {
    private final String errorMessage;

    public InternalError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
