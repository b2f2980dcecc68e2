// Stand-in for the Mobvista SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.mobvista.msdk.out;

/** Interstitial events. */
public interface InterstitialListener {
    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errorMsg);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errorMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
