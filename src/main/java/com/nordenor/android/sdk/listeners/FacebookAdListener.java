/*
 * Bridges the Facebook AdListener to the SDK's event listener by extending it directly, passing
 * along the view given at construction. A load is reported as a received ad rather than a loaded
 * one. Errors carry the Facebook message prefixed with "Error: ", clicks are forwarded, and
 * impression logging is only written to the debug log.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

public class FacebookAdListener extends AdClientEventListener implements AdListener {
	private final AbstractAdClientView adClientView;

	public FacebookAdListener(AbstractAdClientView adClientView) {
		super(AdNetworkType.FACEBOOK);
		this.adClientView = adClientView;
	}

	public void onError(Ad ad, AdError adError) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onError");
		onFailedToReceiveAd(adClientView, "Error: " + adError.getErrorMessage());
	}

	public void onAdLoaded(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdLoaded");
		// Reported as received straight away; the interstitial listener instead reports loaded
		// here and received on impression.
		onReceivedAd(adClientView);
	}

	public void onAdClicked(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onAdClicked");
		onClickedAd(adClientView);
	}

	public void onLoggingImpression(Ad ad) {
		AdClientLog.d("AdClientSDK", "[FACEBOOK] onLoggingImpression");
	}
	
}
