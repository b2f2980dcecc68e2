/*
 * Package-private callback base with empty defaults, so InterstitialAd and InterstitialFragment
 * each override only the events they need.
 */
package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

abstract class InterstitialAdViewListener
{
    public void onAdLoaded(InterstitialAdView adView){}

    public void onAdLeftApplication(InterstitialAdView adView){}

    public void onAdClosed(InterstitialAdView adView){}

    public void onAdError(InterstitialAdView adView, AdError error){}
}
