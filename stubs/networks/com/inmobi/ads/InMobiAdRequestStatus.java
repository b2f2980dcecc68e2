// Stand-in for the InMobi SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.inmobi.ads;

/** The outcome of an ad request. */
public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
