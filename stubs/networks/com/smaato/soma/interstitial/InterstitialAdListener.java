// Stand-in for the Smaato SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.smaato.soma.interstitial;

/** Interstitial events. */
public interface InterstitialAdListener {
    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onWillClose();

    void onFailedToLoadAd();
}
