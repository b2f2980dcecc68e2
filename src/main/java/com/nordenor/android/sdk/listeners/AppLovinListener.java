/*
 * Maps AppLovin callbacks for one view. A loaded ad counts as reception, a click as a click and a
 * load failure as failure, while display and hide are only logged.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;

public class AppLovinListener extends AdClientEventListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {
    private AbstractAdClientView adClientView;
    public AppLovinListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.APPLOVIN);
        this.adClientView = adClientView;
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adReceived ");
        // Unlike the full-screen listener, this one reports reception as soon as the ad loads.
        onReceivedAd(adClientView);
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: failedToReceiveAd: ERROR_CODE = " + errorCode);
        // The error code is only logged, and the failure report carries no message.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adDisplayed ");
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        // Hiding the ad is not reported as a close.
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adHidden ");
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adClicked ");
        onClickedAd(adClientView);
    }


}
