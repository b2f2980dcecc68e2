/*
 * Forwards Ogury (Presage) interstitial callbacks for one view as SDK events tagged OGURY. An ad
 * only counts as loaded once Presage reports that it can be shown. Unavailability and errors both
 * become failures, and display and close map to the received and closed events.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;

import io.presage.IADHandler;
import io.presage.Presage;

public class OguryInterstitialListener extends AdClientEventListener implements IADHandler {

    AbstractAdClientView adClientView;

    public OguryInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.OGURY);
        this.adClientView = adClientView;
    }

    @Override
    public void onAdAvailable() {
        // Availability alone is only logged, since onAdLoaded is where loading gets reported.
        AdClientLog.d("AdClientSDK", "[OGURY]: onAdAvailable");
    }

    @Override
    public void onAdNotAvailable() {
        AdClientLog.d("AdClientSDK", "[OGURY]: onAdNotAvailable");
        onFailedToReceiveAd(adClientView, "Ad not available");
    }

    @Override
    public void onAdLoaded() {
        AdClientLog.d("AdClientSDK", "[OGURY]: onAdLoaded: " + Presage.getInstance().canShow());
        // If canShow is false at load time, no event is sent at all, neither loaded nor failed.
        if (Presage.getInstance().canShow()) {
            onLoadedAd(adClientView, true);
        }
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "[OGURY]: onAdClosed");
        onClosedAd(adClientView);
    }

    @Override
    public void onAdError(int code) {
        AdClientLog.d("AdClientSDK", "[OGURY]: onAdError");
        // The error code is only logged in general terms and is not passed on, so the failure has
        // no reason attached.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onAdDisplayed() {
        AdClientLog.d("AdClientSDK", "[OGURY]: onAdDisplayed");
        onReceivedAd(adClientView);
    }
}
