/*
 * Adapts the NorneRa ad view listener to the SDK's event listener. It must extend AdViewListener,
 * so it forwards through an anonymous AdClientEventListener tagged IN_LOCO_MEDIA. A ready view
 * becomes received, leaving the app becomes a click, and an error becomes a failure carrying the
 * error's enum name.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

public class NorneRaBannerListener extends AdViewListener {

	private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.IN_LOCO_MEDIA) {};
	
	private final AbstractAdClientView adClientView;
	
    public NorneRaBannerListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

    @Override
    public void onAdViewReady(AdView adView) {
        delegate.onReceivedAd(adClientView);
    }
    
    @Override
    public void onAdLeftApplication(AdView adView) {
		delegate.onClickedAd(adClientView);
    }
    
    @Override
    public void onAdError(AdView adView, AdError error) {
		// name() gives the AdError constant's identifier, which is used as the failure message.
		delegate.onFailedToReceiveAd(adClientView, error.name());
    }
    
}
