// Stand-in for the StartApp SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.startapp.android.publish.ads.nativead;

/** One native ad's content. */
public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    String getImageUrl();

    float getRating();
}
