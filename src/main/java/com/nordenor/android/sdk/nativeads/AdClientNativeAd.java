package com.nordenor.android.sdk.nativeads;

/**
 * A native ad an app asks a network for. Its listener records whether the network delivered it.
 */
public class AdClientNativeAd {

    private volatile boolean loaded;
    private volatile boolean failed;

    /**
     * Whether the network delivered the ad and its assets are filled.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Whether the network had no ad to give.
     */
    public boolean isFailed() {
        return failed;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    void setFailed(boolean failed) {
        this.failed = failed;
    }
}
