// Stand-in for the StartApp SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.startapp.android.publish.ads.banner;

import android.view.View;

/** Banner events. */
public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onClick(View banner);
}
