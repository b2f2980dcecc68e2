/*
 * Turns the result of an AppLovin native ad load into the SDK's native-ad events. On success the
 * first ad's icon, image, texts and click URL are copied into the wrapper and the ad is attached
 * to it, and only then is the native ad reported loaded. An empty or foreign list, or any
 * exception while copying, reports a failure instead.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdListener;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.networks.adapters.wrappers.AppLovinNativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.util.List;

public class AppLovinNativeListener extends AdClientNativeAdListener implements AppLovinNativeAdLoadListener{

    private AdClientNativeAd adClientNativeAd;
    private AppLovinNativeAdWrapper wrapper;

    public AppLovinNativeListener(AdClientNativeAd adClientNativeAd, AppLovinNativeAdWrapper wrapper){
        super(AdNetworkType.APPLOVIN);
        this.adClientNativeAd = adClientNativeAd;
        this.wrapper = wrapper;
    }

    @Override
    public void onNativeAdsLoaded(List list) {
        // Only the first element is used; the list is raw, so the instanceof check guards the cast
        // below.
        if(list != null && list.size() > 0 && list.get(0) instanceof AppLovinNativeAd) {
            AppLovinNativeAd ad = (AppLovinNativeAd)list.get(0);
            try {
                // Any exception here is caught below, so a wrapper left partly filled is reported
                // as a failure, not as loaded.
                fillNativeAdContent(ad);
                wrapper.setAppLovinNativeAd(ad);
                onLoadedAd(adClientNativeAd, true);
            } catch (Exception e) {
                onFailedToReceiveAd(adClientNativeAd, "Error filling ad");
            }
        }else {
            onFailedToReceiveAd(adClientNativeAd, "No ads");
        }
    }

    private void fillNativeAdContent(AppLovinNativeAd ad) throws Exception {
        wrapper.addImageAsset("icon_img", new ImageAsset(ad.getIconUrl(),0,0));
        wrapper.addImageAsset("main_img", new ImageAsset(ad.getImageUrl(),0,0));
        wrapper.addTextAsset("title_asset", ad.getTitle());
        wrapper.addTextAsset("subtitle_asset", ad.getCaptionText());
        wrapper.addTextAsset("description_asset", ad.getDescriptionText());
        // String.valueOf turns the star rating into text for the rating asset.
        wrapper.addTextAsset("rating_asset", String.valueOf(ad.getStarRating()));
        wrapper.addTextAsset("cta_asset", ad.getCtaText());
        wrapper.setClickUrl(ad.getClickUrl());
    }

    @Override
    public void onNativeAdsFailedToLoad(int error) {
        // The error code is dropped, so this failure reads "No ads", the same as an empty list.
        onFailedToReceiveAd(adClientNativeAd, "No ads");
    }
}
