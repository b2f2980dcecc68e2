// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.facebook.ads;

/** Why an ad failed. */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
