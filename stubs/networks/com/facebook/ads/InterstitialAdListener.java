// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.facebook.ads;

/** Interstitial events. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
