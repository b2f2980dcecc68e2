/*
 * Turns a StartApp native ad load into the SDK's native-ad events. The first ad details object of
 * a StartAppNativeAd is copied into the wrapper, and the native ad is then reported loaded. Any
 * other result, or the failure callback, reports a failure instead.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdListener;
import com.nordenor.android.sdk.networks.adapters.wrappers.StartAppNativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppNativeListener extends AdClientNativeAdListener implements AdEventListener {

    private AdClientNativeAd adClientNativeAd;
    private StartAppNativeAdWrapper wrapper;

    public StartAppNativeListener(AdClientNativeAd adClientNativeAd, StartAppNativeAdWrapper wrapper){
        super(AdNetworkType.START_APP);
        this.adClientNativeAd = adClientNativeAd;
        this.wrapper = wrapper;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if(ad != null && ad instanceof StartAppNativeAd) {
            // Only the first entry returned by getNativeAds is used.
            NativeAdDetails nativeAdDetails = ((StartAppNativeAd)ad).getNativeAds().get(0);
            // The wrapper is filled before the loaded report, so the content is already in place
            // when the loaded event fires.
            wrapper.fillNativeAd(nativeAdDetails);
            onLoadedAd(adClientNativeAd, true);
        }else {
            onFailedToReceiveAd(adClientNativeAd);
        }
    }

    /**
     * Reports the native ad's failure with no message; the Ad argument is not examined.
     */
    public void onFailedToReceiveAd(Ad ad) {
        onFailedToReceiveAd(adClientNativeAd);
    }
}
