package com.nordenor.android.sdk.nativeads;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;

/**
 * Turns one network's native ad events into the state of the {@link AdClientNativeAd}.
 */
public abstract class AdClientNativeAdListener {

    private static final String TAG = "AdClientSDK";

    private final AdNetworkType adNetworkType;

    protected AdClientNativeAdListener(AdNetworkType adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    /**
     * The network delivered the ad (loaded true) or could not.
     */
    protected void onLoadedAd(AdClientNativeAd nativeAd, boolean loaded) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] native loaded: " + loaded);
        nativeAd.setLoaded(loaded);
        nativeAd.setFailed(!loaded);
    }

    /**
     * The network has no ad to give.
     */
    protected void onFailedToReceiveAd(AdClientNativeAd nativeAd) {
        onFailedToReceiveAd(nativeAd, null);
    }

    /**
     * The network has no ad to give, for the given reason (which may be null).
     */
    protected void onFailedToReceiveAd(AdClientNativeAd nativeAd, String reason) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] native failed: " + reason);
        nativeAd.setLoaded(false);
        nativeAd.setFailed(true);
    }

    /**
     * The ad was shown.
     */
    protected void onReceivedAd(AdClientNativeAd nativeAd) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] native impression");
    }

    /**
     * The ad was clicked.
     */
    protected void onClickedAd(AdClientNativeAd nativeAd) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] native click");
    }
}
