// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.facebook.ads;

/** A native ad's content. */
public interface NativeAd extends Ad {
    String getTitle();

    String getBody();

    String getCallToAction();

    String getIconUrl();

    String getImageUrl();
}
