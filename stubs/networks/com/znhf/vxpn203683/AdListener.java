// Stand-in for the Airpush SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.znhf.vxpn203683;

/** Ad events. */
public interface AdListener {
    /** Kinds of error. */
    enum ErrorType {
        NETWORK_ERROR, NO_AD
    }

    void onError(ErrorType errorType, String reason);

    void onAdLoading();

    void onAdLoaded();

    void onAdExpanded();

    void onAdClicked();

    void onAdCached(AdConfig.AdType adType);

    void onAdClosed();
}
