/*
 * Forwards StartApp banner callbacks for one view as the SDK's received, failed and clicked
 * events. The banner View argument is never examined.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.startapp.android.publish.ads.banner.BannerListener;

public class StartAppBannerListener extends AdClientEventListener implements BannerListener {

    private final AbstractAdClientView adClientView;

    public StartAppBannerListener(AbstractAdClientView adClientView){
        super(AdNetworkType.START_APP);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd(View view) {
        onReceivedAd(adClientView);
    }

    @Override
    public void onFailedToReceiveAd(View view) {
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void onClick(View view) {
        onClickedAd(adClientView);
    }
}
