// Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.yandex.mobile.ads;

/** Banner events. */
public interface AdEventListener {
    void onAdClosed();

    void onAdFailedToLoad(AdRequestError error);

    void onAdLeftApplication();

    void onAdLoaded();

    void onAdOpened();

    /** Does nothing on each event until overridden. */
    class SimpleAdEventListener implements AdEventListener {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(AdRequestError error) {
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdOpened() {
        }
    }
}
