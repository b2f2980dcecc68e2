/*
 * Adapts NorneRa interstitial callbacks to the SDK's event listener through a delegate instance,
 * because the class already extends InterstitialAdListener. Ready reports a loaded ad with the
 * flag true, opening reports it received and closing reports it closed. Leaving the app counts as
 * a click, and errors report a failure carrying the AdError's enum name.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

public class NorneRaInterstitialListener extends InterstitialAdListener {

/**
 * Anonymous subclass constructed with IN_LOCO_MEDIA; every callback below forwards through it.
 */
private final AdClientEventListener delegate = new AdClientEventListener(AdNetworkType.IN_LOCO_MEDIA) {};
	
	private final AbstractAdClientView adClientView;
	
    public NorneRaInterstitialListener(AbstractAdClientView adClientView) {
        this.adClientView = adClientView;
    }

	@Override
    public void onAdReady(InterstitialAd ad) {
        delegate.onLoadedAd(adClientView, true);
    }

	@Override
    public void onAdError(InterstitialAd ad, AdError error) {
        delegate.onFailedToReceiveAd(adClientView, error.name());
    }

	@Override
    public void onAdOpened(InterstitialAd ad) {
        delegate.onReceivedAd(adClientView);
    }

	@Override
    public void onAdClosed(InterstitialAd ad) {
        delegate.onClosedAd(adClientView);
    }
	
	@Override
    public void onAdLeftApplication(InterstitialAd ad) {
		delegate.onClickedAd(adClientView);
    }
	
}
