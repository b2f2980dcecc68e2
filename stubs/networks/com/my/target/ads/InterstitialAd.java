// Stand-in for the myTarget SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.my.target.ads;

/** An interstitial. */
public class InterstitialAd {
    /** Interstitial events. */
    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }
}
