/*
 * Bridges InMobi banner callbacks to the SDK's event listener and adds a 5-second load timeout.
 * startTimer() is meant to be called when the request starts; if no load success or failure
 * arrives within 5000 ms, the runnable reports a failure with an empty message. Whichever comes
 * first, timeout, success or failure, calls resetTimer(), which sets endTimer and cancels the
 * pending runnable, so only that one outcome is reported. Clicks come from onUserLeftApplication;
 * the other callbacks are only logged.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

public class InMobiBannerListener extends AdClientEventListener implements InMobiBanner.BannerAdListener {

	private final AbstractAdClientView adClientView;
	private boolean endTimer = false;
    /**
     * new Handler() binds to the constructing thread's Looper, so the listener has to be built on
     * a thread that has one.
     */
    Handler mHandler = new Handler();
    Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			// Timeout path; it passes the same endTimer guard as a real failure.
			didFailed("");
		}
	};
	
	public InMobiBannerListener(AbstractAdClientView adClientView) {
		super(AdNetworkType.IN_MOBI_V3);
		this.adClientView = adClientView;
	}
	
	@Override
	public void onAdDismissed(InMobiBanner inMobiBanner) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDismissed");
	}

	@Override
	public void onAdDisplayed(InMobiBanner inMobiBanner) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed");
	}

	@Override
	public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdInteraction");
	}

	@Override
	public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadFailed");
		// Ignored once the timeout or an earlier result has already been reported.
		if(!endTimer) {
			resetTimer();
			onFailedToReceiveAd(adClientView, inMobiAdRequestStatus.getMessage());
		}
	}

	@Override
	public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadSucceeded");
		if(!endTimer) {
			resetTimer();
			onReceivedAd(adClientView);
		}
	}

	@Override
	public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdRewardActionCompleted");
	}

	@Override
	public void onUserLeftApplication(InMobiBanner inMobiBanner) {
		AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication");
		onClickedAd(adClientView);
	}

	private void didFailed(String error) {
		if(!endTimer) {
			resetTimer();
			onFailedToReceiveAd(adClientView, error);
		}
	}
	
    public void startTimer() {
        mHandler.postDelayed(runnable, 5000);
    }

    /**
     * Once called, endTimer stays true, so any later load result on this listener is ignored.
     */
    public void resetTimer(){
        endTimer = true;
        mHandler.removeCallbacks(runnable);
    }

}
