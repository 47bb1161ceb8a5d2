// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

/**
 * Why an ad failed to load.
 */
public class AdError {
    /** What the network answers when it has no ad for the placement. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
