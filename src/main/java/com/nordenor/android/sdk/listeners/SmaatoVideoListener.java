/*
 * Maps Smaato VAST video callbacks for one view. Ready-to-show counts as loaded, about-to-show as
 * received, opening the landing page as a click and closing as closed.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.smaato.soma.video.VASTAdListener;

public class SmaatoVideoListener extends AdClientEventListener implements VASTAdListener {

    private final AbstractAdClientView adClientView;

    public SmaatoVideoListener(AbstractAdClientView adClientView){
        super(AdNetworkType.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onReadyToShow() {
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onWillShow() {
        onReceivedAd(adClientView);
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
        // A load failure first reports the ad as not loaded, then a failure with no message.
        onLoadedAd(adClientView, false);
        onFailedToReceiveAd(adClientView);
    }
}
