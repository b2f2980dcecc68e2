/*
 * Bridges Facebook interstitial callbacks to the SDK's event listener for one ad view. The
 * lifecycle is split across callbacks: onAdLoaded reports a loaded ad with the flag true,
 * onLoggingImpression reports it received, and dismissal reports it closed. Display itself is only
 * logged. Errors become failures with the Facebook message prefixed by "Error: ".
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

public class FacebookInterstitialListener extends AdClientEventListener implements InterstitialAdListener {
	private final AbstractAdClientView adClientView;
	
	public FacebookInterstitialListener(AbstractAdClientView adClientView) {
		super(AdNetworkType.FACEBOOK);
		this.adClientView = adClientView;
	}

	public void onError(Ad ad, AdError adError) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onError");
		onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
	}

	public void onAdLoaded(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdLoaded");
		onLoadedAd(adClientView, true);
	}

	public void onAdClicked(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdClicked");
		onClickedAd(adClientView);
	}

	/**
	 * Only logged; the received event waits for the impression callback below.
	 */
	public void onInterstitialDisplayed(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onInterstitialDisplayed");
	}

	public void onInterstitialDismissed(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onInterstitialDismissed");
		onClosedAd(adClientView);
	}

	public void onLoggingImpression(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onLoggingImpression");
		// For this network, the impression callback rather than the display callback is what
		// reports the ad as received.
		onReceivedAd(adClientView);
	}
	
}
