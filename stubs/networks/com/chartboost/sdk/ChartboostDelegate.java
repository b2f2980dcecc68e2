// Stand-in for the Chartboost SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Interstitial events by location; each does nothing until overridden. */
public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDisplayInterstitial(String location) {
    }

    public void didFailToRecordClick(String uri, CBError.CBClickError error) {
    }
}
