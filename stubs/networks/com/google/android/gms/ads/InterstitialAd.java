// Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.google.android.gms.ads;

/** A full-screen ad; loaded once the network has it ready. */
public class InterstitialAd {
    private volatile boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    /** The network's side: marks the ad ready or not. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}
