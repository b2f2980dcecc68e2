/*
 * Adapts Yandex banner events for one view to the SDK's event delegate. Load and failure become
 * received and failed, and opening counts as a click. Leaving the application also counts as a
 * click unless openInternal is set.
 */
package com.nordenor.android.sdk.listeners;

import android.support.annotation.NonNull;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;

public class YandexBannerListener extends AdEventListener.SimpleAdEventListener {

    private AbstractAdClientView adClientView;
    private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.YANDEX){};
    private boolean openInternal;

    public YandexBannerListener(AbstractAdClientView adClientView, boolean openInternal){
        this.adClientView = adClientView;
        this.openInternal = openInternal;
    }

    @Override
    public void onAdClosed() {
        // Only the superclass is called; closing reports nothing to the SDK.
        super.onAdClosed();
    }

    @Override
    public void onAdFailedToLoad(@NonNull AdRequestError error) {
        super.onAdFailedToLoad(error);
        // The description falls back to null when no error object is given.
        delegate.onFailedToReceiveAd(adClientView, error != null ? error.getDescription() : null);
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        // With openInternal false, onAdOpened and this callback both report a click.
        if (!openInternal) delegate.onClickedAd(adClientView);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        delegate.onReceivedAd(adClientView);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        delegate.onClickedAd(adClientView);
    }
}
