/*
 * Maps Mobvista interstitial callbacks onto the SDK's event methods for one view, tagged MOBVISTA.
 * A load success reports the ad as loaded, and a show success reports it as received. Failures to
 * load and failures to show both go to onFailedToReceiveAd with Mobvista's message. Closing and
 * clicking map to the closed and clicked events.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.mobvista.msdk.out.InterstitialListener;

public class MobvistaInterstitialListener extends AdClientEventListener implements InterstitialListener {

    private final AbstractAdClientView adClientView;

    public MobvistaInterstitialListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MOBVISTA);
        this.adClientView = adClientView;
    }

    @Override
    public void onInterstitialLoadSuccess() {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onInterstitialLoadFail(String errorMsg) {
        onFailedToReceiveAd(adClientView, errorMsg);
    }

    @Override
    public void onInterstitialShowSuccess() {
        onReceivedAd(adClientView);
    }

    @Override
    public void onInterstitialShowFail(String errorMsg) {
        onFailedToReceiveAd(adClientView, errorMsg);
    }

    @Override
    public void onInterstitialClosed() {
        onClosedAd(adClientView);
    }

    @Override
    public void onInterstitialAdClick() {
        onClickedAd(adClientView);
    }
}
