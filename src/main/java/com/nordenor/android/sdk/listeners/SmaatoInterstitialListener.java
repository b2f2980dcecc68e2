/*
 * Forwards Smaato interstitial callbacks for one view as SDK events tagged SMAATO. Ready-to-show
 * reports the ad as loaded, and the received event is posted through the view rather than sent
 * directly. A load failure sends two events: loaded with false, then a failure with no reason.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class SmaatoInterstitialListener extends AdClientEventListener implements InterstitialAdListener {

    private final AbstractAdClientView adClientView;

    public SmaatoInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.SMAATO);
        this.adClientView = adClientView;

    }

    @Override
    public void onReadyToShow() {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onWillShow() {
        // The received event runs later, through the view's postRunnable, instead of inside
        // Smaato's callback.
        adClientView.postRunnable(new Runnable() {
            @Override
            public void run() {
                onReceivedAd(adClientView);
            }
        });
    }

    @Override
    public void onWillOpenLandingPage() {
        onClickedAd(adClientView);
    }

    @Override
    public void onWillClose() {
        onClosedAd(adClientView);
    }

    @Override
    public void onFailedToLoadAd() {
        // Loaded(false) is always reported before the failure, so listeners see both events in
        // this order.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView);
    }
}
