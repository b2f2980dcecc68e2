/*
 * Turns AdColony interstitial callbacks into the SDK's ad events for one view, and holds the
 * filled interstitial until showAd is called. Events pass through a delegate AdClientEventListener
 * tagged ADCOLONY, because this class already extends AdColony's listener. A fill reports the ad
 * as loaded, and opening, clicking and closing the ad are then reported through the delegate.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;

public class AdColonyAdListener extends AdColonyInterstitialListener {

    /**
     * An anonymous subclass with no overrides, used only to send events tagged with the AdColony
     * network type.
     */
    private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.ADCOLONY) {
    };
    private AdColonyInterstitial adColonyInterstitial;
    private AbstractAdClientView adClientView;
    private boolean isLoaded;

    public AdColonyAdListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY]: onRequestNotFilled");
        delegate.onFailedToReceiveAd(adClientView, "onRequestNotFilled");
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY]: onOpened");
        // Opening the interstitial, not the fill, is what gets reported as a received ad.
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY]: onClosed");
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void onLeftApplication(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY]: onLeftApplication");
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY]: onClicked");
        delegate.onClickedAd(adClientView);
    }

    @Override
    public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
        AdClientLog.d("AdClientSDK", "[ADCOLONY]: onRequestFilled");
        // Keeps the filled ad so showAd can show it later; each new fill replaces the previous
        // one.
        this.adColonyInterstitial = adColonyInterstitial;
        delegate.onLoadedAd(adClientView, true);
    }

    public void showAd() {
        // With no fill yet, or an expired one, a failure is reported instead of showing anything.
        if (adColonyInterstitial != null && !adColonyInterstitial.isExpired()) {
            adColonyInterstitial.show();
        } else {
            delegate.onFailedToReceiveAd(adClientView, "adColonyInterstitial is null or expired");
        }
    }

    /**
     * Reports a failure with no reason, for callers outside AdColony's callbacks.
     */
    public void onFailedToReceiveAd() {
        delegate.onFailedToReceiveAd(adClientView);
    }
}
