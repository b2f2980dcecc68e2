/*
 * Turns Facebook native ad callbacks into events on the SDK's native ad listener for one
 * AdClientNativeAd. On load, the Facebook NativeAd is handed to the wrapper to fill before the
 * loaded event fires, so the content is in place when consumers hear of it. On an impression,
 * flags are recorded on the wrapper before the ad is reported as received.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdListener;
import com.nordenor.android.sdk.networks.adapters.wrappers.FacebookNativeWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class FacebookNativeAdListener extends AdClientNativeAdListener implements AdListener {

	private AdClientNativeAd adClientNativeAd;
	private FacebookNativeWrapper wrapper;
	
	public FacebookNativeAdListener(AdClientNativeAd adClientNativeAd,
			FacebookNativeWrapper wrapper) {
		super(AdNetworkType.FACEBOOK);
		this.adClientNativeAd = adClientNativeAd;
		this.wrapper = wrapper;
	}
	
	public void onError(Ad ad, AdError adError) {		
		// A null error yields a null message rather than an exception.
		onFailedToReceiveAd(adClientNativeAd, adError!=null?adError.getErrorMessage():null);
	}

	public void onAdLoaded(Ad ad) {
		// The cast assumes this listener is registered only on a NativeAd; any other Ad type
		// throws ClassCastException.
		NativeAd facebookSdkNativeAd = (NativeAd) ad;
		wrapper.fillNativeAd(facebookSdkNativeAd);	
		onLoadedAd(adClientNativeAd, true);
	}

	public void onAdClicked(Ad ad) {
		onClickedAd(adClientNativeAd);
	}

	public void onLoggingImpression(Ad ad) {
			// Records on the wrapper that Facebook has already met the minimum display time and
			// sent the impression, before the received event fires.
			wrapper.setShowedMinimalTimeFromSupportNetwork(true);
			wrapper.setImpressionsSentBySupportNetwork(true);
			onReceivedAd(adClientNativeAd);
	}

}
