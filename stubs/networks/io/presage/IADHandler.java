// Stand-in for the Ogury (Presage) SDK (an ad service that can't be had here): only the members this project's listeners use.
package io.presage;

/** Ad events. */
public interface IADHandler {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdClosed();

    void onAdError(int code);

    void onAdDisplayed();
}
