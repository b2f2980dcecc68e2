// Stand-in for the AppLovin SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.applovin.sdk;

/** Display events. */
public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
