/*
 * Forwards myTarget banner callbacks for one view as SDK events tagged MY_TARGET: loaded, no ad
 * with its reason, and clicked.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.my.target.ads.MyTargetView;

public class MyTargetBannerListener extends AdClientEventListener
        implements MyTargetView.MyTargetViewListener {

    private AbstractAdClientView adClientView;

    public MyTargetBannerListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.MY_TARGET);
        this.adClientView = adClientView;
    }

    @Override
    public void onLoad(MyTargetView myTargetView) {
        // The banner is started as soon as it loads, and only then is the ad reported as received.
        myTargetView.start();
        onReceivedAd(adClientView);
    }

    @Override
    public void onNoAd(String reason, MyTargetView myTargetView) {
        onFailedToReceiveAd(adClientView, reason);
    }

    @Override
    public void onClick(MyTargetView myTargetView) {
        onClickedAd(adClientView);
    }
}
