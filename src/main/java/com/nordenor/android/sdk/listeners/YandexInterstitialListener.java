/*
 * Adapts Yandex interstitial events for one view to the SDK's event delegate. Loading reports
 * loaded, showing reports received, dismissal reports closed, a failure reports its description
 * and opening counts as a click. Leaving the application counts as a click only when openInternal
 * is false.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.InterstitialEventListener;

public class YandexInterstitialListener extends InterstitialEventListener.SimpleInterstitialEventListener {

    private AbstractAdClientView adClientView;
    /**
     * The class already extends a Yandex listener, so it reports through an empty anonymous
     * AdClientEventListener.
     */
    private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.YANDEX){};
    private boolean openInternal;

    public YandexInterstitialListener(AbstractAdClientView adClientView, boolean openInternal){
        this.adClientView = adClientView;
        this.openInternal = openInternal;
    }

    @Override
    public void onInterstitialDismissed() {
        super.onInterstitialDismissed();
        // The close is reported on dismissal, while onAdClosed below reports nothing.
        delegate.onClosedAd(adClientView);
    }

    @Override
    public void onInterstitialFailedToLoad(AdRequestError error) {
        super.onInterstitialFailedToLoad(error);
        delegate.onFailedToReceiveAd(adClientView, error != null ? error.getDescription() : null);
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        // The ad is reported loaded as ready, with no separate readiness check.
        delegate.onLoadedAd(adClientView, true);
    }

    @Override
    public void onInterstitialShown() {
        super.onInterstitialShown();
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        if (!openInternal) delegate.onClickedAd(adClientView);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        delegate.onClickedAd(adClientView);
    }
}
