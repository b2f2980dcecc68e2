/*
 * Forwards myTarget interstitial callbacks for one view as SDK events tagged MY_TARGET, logging
 * each one. Loading reports the ad as loaded, while display, not load, reports it as received. No
 * ad, click and dismiss map to the failure, clicked and closed events.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.my.target.ads.InterstitialAd;

public class MyTargetInterstitialListener extends AdClientEventListener
        implements InterstitialAd.InterstitialAdListener {

    private AbstractAdClientView adClientView;

    public MyTargetInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MY_TARGET);
        this.adClientView = adClientView;
    }

    @Override
    public void onLoad(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onLoad");
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onNoAd(String reason, InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onNoAd");
        onFailedToReceiveAd(adClientView, reason);
    }

    @Override
    public void onClick(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onClick");
        onClickedAd(adClientView);
    }

    @Override
    public void onDismiss(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onDismiss");
        onClosedAd(adClientView);
    }

    @Override
    public void onVideoCompleted(InterstitialAd interstitialAd) {
        // Video completion is only logged, and no event is forwarded.
        AdClientLog.d("AdClientSDK", "onVideoCompleted");
    }

    @Override
    public void onDisplay(InterstitialAd interstitialAd) {
        AdClientLog.d("AdClientSDK", "onDisplay");
        // Display is the point at which the ad counts as received.
        onReceivedAd(adClientView);
    }
}
