// Stand-in for the AppLovin SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.applovin.sdk;

/** Load events. */
public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
