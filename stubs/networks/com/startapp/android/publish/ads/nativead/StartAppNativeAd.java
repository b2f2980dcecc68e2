// Stand-in for the StartApp SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.startapp.android.publish.ads.nativead;

import com.startapp.android.publish.adsCommon.Ad;

import java.util.ArrayList;
import java.util.List;

/** A native ad request's outcome: the ads it delivered. */
public class StartAppNativeAd extends Ad {
    private final ArrayList<NativeAdDetails> nativeAds;

    public StartAppNativeAd(List<NativeAdDetails> nativeAds) {
        this.nativeAds = new ArrayList<>(nativeAds);
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return nativeAds;
    }
}
