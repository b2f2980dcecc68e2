// Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.yandex.mobile.ads;

/** Interstitial events. */
public interface InterstitialEventListener {
    void onInterstitialDismissed();

    void onInterstitialFailedToLoad(AdRequestError error);

    void onInterstitialLoaded();

    void onInterstitialShown();

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();

    /** Does nothing on each event until overridden. */
    class SimpleInterstitialEventListener implements InterstitialEventListener {
        @Override
        public void onInterstitialDismissed() {
        }

        @Override
        public void onInterstitialFailedToLoad(AdRequestError error) {
        }

        @Override
        public void onInterstitialLoaded() {
        }

        @Override
        public void onInterstitialShown() {
        }

        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
        }
    }
}
