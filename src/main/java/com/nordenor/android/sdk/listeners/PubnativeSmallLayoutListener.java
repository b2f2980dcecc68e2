/*
 * Loads one Pubnative small layout for a view and hands the finished layout view to a
 * SmallLayoutWrapper, reporting events tagged PUBNATIVE. A finished load builds the view with the
 * ad view's context, passes it to the wrapper, registers for tracking, starts view tracking, and
 * reports the ad as received straight away. A failed load stops view tracking and reports the
 * error message. Impressions and clicks come later through the track callbacks.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.networks.adapters.pubnative.SmallLayoutWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;

import net.pubnative.sdk.layouts.PNLayout;
import net.pubnative.sdk.layouts.PNSmallLayout;

public class PubnativeSmallLayoutListener extends AdClientEventListener
        implements PNLayout.LoadListener, PNLayout.TrackListener {

    private AbstractAdClientView adClientView;
    private PNSmallLayout layout;
    private SmallLayoutWrapper wrapper;

    public PubnativeSmallLayoutListener(AbstractAdClientView adClientView, PNSmallLayout layout, SmallLayoutWrapper wrapper) {
        super(AdNetworkType.PUBNATIVE);
        this.adClientView = adClientView;
        this.layout = layout;
        this.wrapper = wrapper;
    }

    @Override
    public void onPNLayoutLoadFinish(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutLoadFinish");
        // The layout's view is built with the ad view's context and must reach the wrapper before
        // anything is reported as received.
        wrapper.setPNSmallLayoutView(layout.getView(adClientView.getContext()));
        layout.setTrackListener(this);
        // Tracking starts immediately after the view is handed over; impressions and clicks arrive
        // through the track callbacks below.
        layout.startTrackingView();
        // This layout has no separate loaded event; load completion is reported directly as
        // received, with the flag set to true.
        onReceivedAd(adClientView, true);
    }

    @Override
    public void onPNLayoutLoadFail(PNLayout pnLayout, Exception e) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutLoadFail");
        // View tracking is stopped before the failure is reported.
        layout.stopTrackingView();
        onFailedToReceiveAd(adClientView, e.getMessage());
    }

    @Override
    public void onPNLayoutTrackImpression(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutTrackImpression");
        onImpression(adClientView);
    }

    @Override
    public void onPNLayoutTrackClick(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutTrackClick");
        onClickedAd(adClientView);
    }
}
