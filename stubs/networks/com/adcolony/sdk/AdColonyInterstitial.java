// Stand-in for the AdColony SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.adcolony.sdk;

/** A filled interstitial: shown once, and only until it expires. */
public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private final long expiresAtMillis;
    private boolean shown;

    public AdColonyInterstitial(AdColonyInterstitialListener listener, long expiresAtMillis) {
        this.listener = listener;
        this.expiresAtMillis = expiresAtMillis;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAtMillis;
    }

    /** Opens the ad unless it has expired or was shown already. */
    public boolean show() {
        if (shown || isExpired()) {
            return false;
        }
        shown = true;
        listener.onOpened(this);
        return true;
    }
}
