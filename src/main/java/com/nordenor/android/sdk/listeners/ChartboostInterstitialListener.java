/*
 * Adapts Chartboost interstitial callbacks to the SDK's common event listener, logging each one
 * and forwarding it for the single ad view given at construction. The class must extend
 * ChartboostDelegate, so it cannot also extend AdClientEventListener; it forwards through an
 * anonymous subclass held in a field instead. Caching maps to a loaded event and display to a
 * received event. Both dismiss and close go through close(), which reports a closed event at most
 * once per listener.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostInterstitialListener extends ChartboostDelegate {
	/**
	 * Anonymous subclass tagged with the Chartboost network type; every forwarded event goes
	 * through this instance.
	 */
	private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.CHARTBOOST) {};
    private AbstractAdClientView adClientView;
    /**
     * Set by the first dismiss or close and never cleared on this listener.
     */
    private boolean isClosed;

    public ChartboostInterstitialListener(AbstractAdClientView adClientView) {
    	this.adClientView = adClientView;
    }

	@Override
    public void didCacheInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didCacheInterstitial " + location);
        delegate.onLoadedAd(adClientView, true);
    }

	@Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError e) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didFailToLoadInterstitial " + location + ",  error: " + e.toString());
        delegate.onFailedToReceiveAd(adClientView, e.toString());
    }

	@Override
    public void didDismissInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didDismissInterstitial " + location);
        close();
    }
	
	@Override
    public void didCloseInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didCloseInterstitial " + location);
        close();
    }

	@Override
    public void didClickInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didClickInterstitial " + location);
        delegate.onClickedAd(adClientView);
    }
	
	@Override
    public void didDisplayInterstitial(String location) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didDisplayInterstitial " + location);
		delegate.onReceivedAd(adClientView);
    }
	
	@Override
    public void didFailToRecordClick(String uri, CBError.CBClickError e) {
		AdClientLog.d("AdClientSDK", "[Chartboost]: didFailToRecordClick error: " + e.name() + ", uri = " + uri);
		// Only logs, then defers to the base delegate; no event is forwarded for a failed click
		// record.
		super.didFailToRecordClick(uri, e);
	}
	
    /**
     * If dismiss and close both fire for the same ad, the second call is swallowed here, so one
     * closed event is reported.
     */
    private void close() {
        if (!isClosed) {
            delegate.onClosedAd(adClientView);
        }

        isClosed = true;
    }

}
