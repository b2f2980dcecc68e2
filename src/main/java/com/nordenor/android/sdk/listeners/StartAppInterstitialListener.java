/*
 * Maps StartApp interstitial load and display callbacks for one view. A received ad reports
 * loaded, display reports received, hiding reports closed, clicking reports a click and a load
 * failure reports failure.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppInterstitialListener extends AdClientEventListener implements AdDisplayListener, AdEventListener {

    private final AbstractAdClientView adClientView;

    public StartAppInterstitialListener(AbstractAdClientView adClientView){
        super(AdNetworkType.START_APP);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // The loaded flag comes from the ad's own isReady, so an ad that arrives unready is
        // reported as not loaded.
        onLoadedAd(adClientView, ad.isReady());
    }

    @Override
    public void onFailedToReceiveAd(Ad ad) {
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void adHidden(Ad ad) {
        onClosedAd(adClientView);
    }

    @Override
    public void adDisplayed(Ad ad) {
        onReceivedAd(adClientView);
    }

    @Override
    public void adClicked(Ad ad) {
        onClickedAd(adClientView);
    }

    /**
     * A failed display triggers no event at all.
     */
    @Override
    public void adNotDisplayed(Ad ad) {

    }
}
