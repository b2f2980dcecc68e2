// Stand-in for the AppLovin SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.applovin.nativeAds;

/** A native ad's content. */
public interface AppLovinNativeAd {
    String getTitle();

    String getCaptionText();

    String getDescriptionText();

    String getCtaText();

    String getIconUrl();

    String getImageUrl();

    String getClickUrl();

    float getStarRating();
}
