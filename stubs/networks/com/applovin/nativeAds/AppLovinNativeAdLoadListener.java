// Stand-in for the AppLovin SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.applovin.nativeAds;

import java.util.List;

/** Native load events; the list holds the loaded ads. */
public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List nativeAds);

    void onNativeAdsFailedToLoad(int errorCode);
}
