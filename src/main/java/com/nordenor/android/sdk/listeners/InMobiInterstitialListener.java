/*
 * Bridges InMobi interstitial callbacks to the SDK's event listener with the same 5-second load
 * timeout as the banner listener. startTimer() posts a runnable that reports a failure with an
 * empty message after 5000 ms. Load success or failure first calls resetTimer(), which sets
 * endTimer and cancels that runnable, so whichever of the three happens first is the only load
 * outcome reported. After loading, display is reported as received, dismissal as closed, leaving
 * the app as a click, and a display failure as a failure.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

public class InMobiInterstitialListener extends AdClientEventListener implements InMobiInterstitial.InterstitialAdListener2 {

	private final AbstractAdClientView adClientView;
	private boolean endTimer = false;
    /**
     * Bound to the Looper of the thread that constructs the listener.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			didFailed("");
		}
	};
	
	public InMobiInterstitialListener(AbstractAdClientView adClientView) {
		super(AdNetworkType.IN_MOBI_V3);
		this.adClientView = adClientView;
	}

	@Override
	public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadFailed");
		// Routed through didFailed, so a failure arriving after the timeout has fired is dropped.
		didFailed(inMobiAdRequestStatus.getMessage());
	}

	@Override
	public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdReceived");
	}

	@Override
	public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdLoadSucceeded");
		// Reports loaded, not received; received is sent only once the ad is displayed.
		if(!endTimer) {
			resetTimer();
			onLoadedAd(adClientView, true);
		}
	}

	@Override
	public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdRewardActionCompleted");
	}

	@Override
	public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayFailed");
		// Not guarded by endTimer, so it is reported even after the load outcome; this uses the
		// overload without a message.
		onFailedToReceiveAd(adClientView);
	}

	@Override
	public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdWillDisplay");
	}

	@Override
	public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed");
		// Also cancels any pending timeout in case display arrives while the timer is still armed.
		resetTimer();
		onReceivedAd(adClientView);
	}

	@Override
	public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdInteraction");
	}

	@Override
	public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onAdDismissed");
		onClosedAd(adClientView);
	}

	@Override
	public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
		AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication");
		onClickedAd(adClientView);
	}
	
	/**
	 * Shared by the timeout runnable and onAdLoadFailed; the endTimer check lets only the first
	 * caller report.
	 */
	private void didFailed(String error) {
		if(!endTimer) {
			resetTimer();
			onFailedToReceiveAd(adClientView, error);
		}
	}
	
    public void startTimer() {
        mHandler.postDelayed(runnable, 5000);
    }

    public void resetTimer(){
        endTimer = true;
        mHandler.removeCallbacks(runnable);
    }
}
