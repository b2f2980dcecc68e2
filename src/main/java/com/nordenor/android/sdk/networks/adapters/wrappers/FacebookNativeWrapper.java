/*
 * Copies a Facebook NativeAd's title, body, call to action, icon URL and main image URL into the
 * wrapper's maps under fixed asset keys.
 */
package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.facebook.ads.NativeAd;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.networks.adapters.nativead.NativeAdWrapper;

/**
 * A Facebook native ad's assets.
 */
public class FacebookNativeWrapper extends NativeAdWrapper {

    /**
     * Copies the network's ad into the assets.
     */
    public void fillNativeAd(NativeAd nativeAd) {
        // A null text from the ad removes the key rather than storing null.
        addTextAsset("title_asset", nativeAd.getTitle());
        addTextAsset("description_asset", nativeAd.getBody());
        addTextAsset("cta_asset", nativeAd.getCallToAction());
        // An image entry is always stored, even with a null URL, because a new ImageAsset is never
        // null. Its size is 0 by 0.
        addImageAsset("icon_img", new ImageAsset(nativeAd.getIconUrl(), 0, 0));
        addImageAsset("main_img", new ImageAsset(nativeAd.getImageUrl(), 0, 0));
    }
}
