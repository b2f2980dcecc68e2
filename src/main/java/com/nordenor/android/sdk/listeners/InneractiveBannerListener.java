/*
 * Bridges Inneractive banner callbacks to the SDK's event listener and reports only the first load
 * outcome for its view. isReceived starts false and is set by both the loaded and the failed
 * callback, so a later success or failure is not forwarded. If the first outcome is a failure and
 * the visibility flag given at construction is false, the view is set to GONE before the failure
 * is reported. Clicks are always forwarded; expand, collapse, resize, external-app and browser
 * callbacks are only logged.
 */
package com.nordenor.android.sdk.listeners;

import android.view.View;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

public class InneractiveBannerListener extends AdClientEventListener implements InneractiveAdView.InneractiveBannerAdListener {
    private final AbstractAdClientView adClientView;
    private boolean isReceived = false;
    /**
     * When true, the view keeps its visibility on a first failure; when false, that failure hides
     * it.
     */
    private boolean visibility;

    public InneractiveBannerListener(AbstractAdClientView adClientView, boolean visibility) {
        super(AdNetworkType.INNERACTIVE);
        this.adClientView = adClientView;
        this.isReceived = false;
        this.visibility = visibility;
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerLoaded");
        // For example, loaded then failed on a refresh: the first call reports received, and the
        // second is skipped because isReceived is already true.
        if (!isReceived) {
            onReceivedAd(adClientView);
        }
        isReceived = true;
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView inneractiveAdView, InneractiveErrorCode inneractiveErrorCode) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerFailed");
        if (!isReceived) {
        	if(!visibility) {
        		adClientView.setVisibility(View.GONE);
        	}
            // A null error code gives a null message.
            onFailedToReceiveAd(adClientView, inneractiveErrorCode == null ? null : inneractiveErrorCode.toString());
        }

        isReceived = true;
    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerClicked");
        // Not guarded by isReceived, so every click is reported.
        onClickedAd(adClientView);
    }

    @Override
    public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerExpanded");
    }

    @Override
    public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerCollapsed");
    }

    @Override
    public void inneractiveBannerResized(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveBannerResized");
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveAdWillOpenExternalApp");
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
        AdClientLog.d("AdClientSDK", "[INNERACTIVE] inneractiveInternalBrowserDismissed");
    }
}
