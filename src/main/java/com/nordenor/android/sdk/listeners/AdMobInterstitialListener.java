/*
 * Bridges Google Mobile Ads interstitial callbacks for one view to the SDK's event delegate.
 * Loading sets the loaded state, opening counts as the ad being received, leaving the application
 * counts as a click and closing counts as a close.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialListener extends AdListener{

    private final AbstractAdClientView adClientView;
    private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.AD_MOB){};
    /**
     * Kept so that onAdLoaded can report the interstitial's own isLoaded result instead of a fixed
     * true.
     */
    private final InterstitialAd interstitial;

    public AdMobInterstitialListener(AbstractAdClientView adClientView, InterstitialAd interstitial){
        this.adClientView = adClientView;
        this.interstitial = interstitial;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        // A failure first marks the ad as not loaded and then reports the failure itself, the same
        // order onAdFailed uses.
        delegate.onLoadedAd(adClientView, false);
        delegate.onFailedToReceiveAd(adClientView, "Error: " + error);
    }

    @Override
    public void onAdLoaded() {
        delegate.onLoadedAd(adClientView, interstitial.isLoaded());
    }

    @Override
    public void onAdOpened() {
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdLeftApplication() {
        delegate.onClickedAd(adClientView);
    }

    @Override
    public void onAdClosed() {
        delegate.onClosedAd(adClientView);
    }

    /**
     * Not an AdListener override; it repeats the failure sequence with a fixed message for code
     * that calls it directly.
     */
    public void onAdFailed() {
        delegate.onLoadedAd(adClientView, false);
        delegate.onFailedToReceiveAd(adClientView, "onAdFailed");
    }

}
