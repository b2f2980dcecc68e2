// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.google.android.gms.ads;

/** Ad events; each does nothing until overridden. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
