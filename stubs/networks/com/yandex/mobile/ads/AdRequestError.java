// Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.yandex.mobile.ads;

/** Why an ad request failed. */
public class AdRequestError {
    private final String description;

    public AdRequestError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
