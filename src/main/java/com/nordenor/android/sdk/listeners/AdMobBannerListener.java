/*
 * Turns Google Mobile Ads banner callbacks for one ad client view into the SDK's own AdMob-tagged
 * events.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.google.android.gms.ads.AdListener;

public class AdMobBannerListener extends AdListener {

    private final AbstractAdClientView adClientView;
    /**
     * The class already extends AdListener, so it reports through an empty anonymous
     * AdClientEventListener held as a delegate.
     */
    private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.AD_MOB){};

    public AdMobBannerListener(AbstractAdClientView adClientView){
        this.adClientView = adClientView;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        // The numeric code is folded into the message, so code 3 is reported as "Error: 3".
        delegate.onFailedToReceiveAd(adClientView, "Error: " + error);
    }

    @Override
    public void onAdLoaded() {
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdOpened() {
        // Opening the banner's ad is reported as a click.
        delegate.onClickedAd(adClientView);
    }
}
