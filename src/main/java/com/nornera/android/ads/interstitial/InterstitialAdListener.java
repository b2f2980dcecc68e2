package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * Concrete class with empty callbacks, so a subclass overrides only the events it needs.
 * InterstitialAd passes itself to each call and makes no calls while no listener is set.
 */
public class InterstitialAdListener
{
    /**
     * Callback to be invoked when the current InterstitialAd is ready to be shown
     *
     * @param interstitialAd The InterstitialAd that is ready to be shown
     */
    public void onAdReady(InterstitialAd interstitialAd){}

    /**
     * Callback to be invoked when the InterstitialAd request fails
     *
     * @param interstitialAd The InterstitialAd that has incurred the error
     */
    public void onAdError(InterstitialAd interstitialAd, AdError e){}

    /**
     * Callback to be invoked when the InterstitialAd is opened
     *
     * @param interstitialAd The InterstitialAd that has started to show
     */
    public void onAdOpened(InterstitialAd interstitialAd){}

    /**
     * Callback to be invoked when the presented InterstitialAd is closed and the user returns to the application
     *
     * @param interstitialAd The InterstitialAd that has closed
     */
    public void onAdClosed(InterstitialAd interstitialAd){}

    /**
     * Callback to be invoked when the InterstitialAd left the application
     *
     * @param interstitialAd The InterstitialAd that has left the application
     */
    public void onAdLeftApplication(InterstitialAd interstitialAd){}
}
