/*
 * Copies a StartApp ad's title, description, rating and icon URL into the wrapper's asset maps.
 */
package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.networks.adapters.nativead.NativeAdWrapper;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;

/**
 * A StartApp native ad's assets.
 */
public class StartAppNativeAdWrapper extends NativeAdWrapper {

    /**
     * Copies the network's ad into the assets.
     */
    public void fillNativeAd(NativeAdDetails details) {
        addTextAsset("title_asset", details.getTitle());
        addTextAsset("description_asset", details.getDescription());
        // String.valueOf never gives null, so the rating key is always set to the rating's text.
        addTextAsset("rating_asset", String.valueOf(details.getRating()));
        // The icon takes getImageUrl(), and fillNativeAd stores no "main_img" entry.
        addImageAsset("icon_img", new ImageAsset(details.getImageUrl(), 0, 0));
    }
}
