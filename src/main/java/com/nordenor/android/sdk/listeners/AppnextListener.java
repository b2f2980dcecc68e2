/*
 * Maps Appnext callbacks for one view onto the SDK's events. Load, open, click, close and error
 * become loaded, received, clicked, closed and failed. Loading is reported 500 ms late through a
 * Handler, and the other callbacks report at once.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class AppnextListener extends AdClientEventListener
        implements OnAdClicked, OnAdClosed, OnAdError, OnAdLoaded, OnAdOpened{

    AbstractAdClientView adClientView;

    public AppnextListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.APPNEXT);
        this.adClientView = adClientView;
    }

    @Override
    public void adLoaded(String bannerId) {
        AdClientLog.d("AdClientSDK", "Appnext : adLoaded");
        // The no-argument Handler binds to the calling thread's Looper, so this callback must
        // arrive on a thread that has one. The loaded report then follows 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onLoadedAd(adClientView, true);
            }
        }, 500L);
    }

    @Override
    public void adClicked() {
        AdClientLog.d("AdClientSDK", "Appnext : adClicked");
        onClickedAd(adClientView);
    }

    @Override
    public void adError(String error) {
        AdClientLog.d("AdClientSDK", "Appnext : adError: " + error);
        // The network's error text is passed on unchanged as the failure message.
        onFailedToReceiveAd(adClientView, error);
    }

    @Override
    public void onAdClosed() {
        onClosedAd(adClientView);
    }

    @Override
    public void adOpened() {
        AdClientLog.d("AdClientSDK", "Appnext : onAdReceived");
        onReceivedAd(adClientView);
    }
}
