/*
 * Maps Inneractive interstitial callbacks directly onto the SDK's event listener for a single
 * view. Loaded becomes a loaded event with the flag true, shown becomes received and dismissed
 * becomes closed; clicks and failures are forwarded as they come. Video completion, opening an
 * external app and browser dismissal do nothing. Unlike the banner listener, there is no
 * first-outcome guard, so repeated callbacks are forwarded each time.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

public class InneractiveInterstitialListener extends AdClientEventListener implements InneractiveInterstitialView.InneractiveInterstitialAdListener {
    private final AbstractAdClientView adClientView;

    public InneractiveInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.INNERACTIVE);
        this.adClientView = adClientView;
    }

    @Override
    public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
    	onLoadedAd(adClientView, true);
    }

    @Override
    public void inneractiveInterstitialFailed(InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode inneractiveErrorCode) {
        // A null error code gives a null message rather than an exception.
        onFailedToReceiveAd(adClientView, inneractiveErrorCode == null ? null : inneractiveErrorCode.toString());
    }

    @Override
    public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
    	onReceivedAd(adClientView);
    }

    @Override
    public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
    	onClickedAd(adClientView);
    }

    @Override
    public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
    	onClosedAd(adClientView);
    }

    /**
     * Left empty; these callbacks produce no event.
     */
    @Override
    public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
    }

}
