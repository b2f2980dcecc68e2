// Stand-in for the AppLovin SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.applovin.sdk;

/** Video playback events. */
public interface AppLovinAdVideoPlaybackListener {
    void videoPlaybackBegan(AppLovinAd ad);

    void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched);
}
