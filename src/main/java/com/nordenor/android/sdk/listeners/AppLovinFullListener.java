/*
 * Maps AppLovin full-screen callbacks for one view onto AppLovin-tagged SDK events. Display counts
 * as reception, hiding as closing, a click as a click and a load failure as failure. Receiving the
 * ad and the video playback events are only logged, so a successful load by itself produces no
 * event.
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
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinFullListener extends AdClientEventListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {
    /**
     * Set once by the constructor and passed to every event this listener reports.
     */
    private AbstractAdClientView adClientView;
    public AppLovinFullListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.APPLOVIN);
        this.adClientView = adClientView;
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adClicked ");
        onClickedAd(adClientView);
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adDisplayed ");
        // Reception is reported when the ad is shown, not when it loads.
        onReceivedAd(adClientView);
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adHidden ");
        onClosedAd(adClientView);
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: adReceived ");
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: failedToReceiveAd: ERROR_CODE = " + errorCode);
        // The error code only reaches the log; the single-argument failure report carries no
        // message.
        onFailedToReceiveAd(adClientView);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: videoPlaybackBegan ");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        // percentViewed and fullyWatched are ignored; nothing is reported for playback.
        AdClientLog.d("AdClientSDK", "[APPLOVIN]: videoPlaybackEnded ");
    }
}
