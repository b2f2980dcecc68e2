package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativead.NativeAdWrapper;

/**
 * An AppLovin native ad's assets, with the network's ad they came from.
 */
public class AppLovinNativeAdWrapper extends NativeAdWrapper {

    private AppLovinNativeAd appLovinNativeAd;

    public void setAppLovinNativeAd(AppLovinNativeAd appLovinNativeAd) {
        this.appLovinNativeAd = appLovinNativeAd;
    }

    public AppLovinNativeAd getAppLovinNativeAd() {
        return appLovinNativeAd;
    }
}
