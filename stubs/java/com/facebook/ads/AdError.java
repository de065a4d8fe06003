package com.facebook.ads;

/**
 * Stand-in for the Audience Network ads SDK (see AdView): the error a load reports.
 */
public class AdError {

    /**
     * Carries no error code, unlike the SDK.
     */
    public static final AdError NO_FILL = new AdError("No fill");

    private final String errorMessage;

    private AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
