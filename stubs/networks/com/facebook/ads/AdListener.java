// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.facebook.ads;

/** Ad events. */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
