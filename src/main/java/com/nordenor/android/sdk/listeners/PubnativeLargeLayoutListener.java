/*
 * Handles the load, tracking and view callbacks of one Pubnative large layout and reports them as
 * SDK events for one view, tagged PUBNATIVE. The listener must first be registered for loading.
 * After a load finishes, it attaches itself to the layout for tracking and view events, so
 * impressions, clicks, showing and hiding are reported only after a successful load.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;

import net.pubnative.sdk.layouts.PNLargeLayout;
import net.pubnative.sdk.layouts.PNLayout;

public class PubnativeLargeLayoutListener extends AdClientEventListener
        implements PNLargeLayout.ViewListener, PNLayout.LoadListener, PNLayout.TrackListener {

    private AbstractAdClientView adClientView;
    private PNLargeLayout layout;

    public PubnativeLargeLayoutListener(AbstractAdClientView adClientView, PNLargeLayout layout) {
        super(AdNetworkType.PUBNATIVE);
        this.adClientView = adClientView;
        this.layout = layout;
    }

    @Override
    public void onPNLayoutLoadFinish(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutLoadFinish");
        // Tracking and view listeners are set only after a successful load, so a failed load never
        // registers them.
        layout.setTrackListener(this);
        layout.setViewListener(this);
        onLoadedAd(adClientView, true);
    }

    @Override
    public void onPNLayoutLoadFail(PNLayout pnLayout, Exception e) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutLoadFail");
        onFailedToReceiveAd(adClientView, e.getMessage());
    }

    @Override
    public void onPNLayoutTrackImpression(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutTrackImpression");
        // Impressions are reported as a separate event from the view being shown.
        onImpression(adClientView);
    }

    @Override
    public void onPNLayoutTrackClick(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutTrackClick");
        onClickedAd(adClientView);
    }

    @Override
    public void onPNLayoutViewShown(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutViewShown");
        // Showing the layout counts as the received ad, and passes true to the two-argument
        // overload of onReceivedAd.
        onReceivedAd(adClientView, true);
    }

    @Override
    public void onPNLayoutViewHidden(PNLayout pnLayout) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNLayoutViewHidden");
        // Hiding the layout is reported as closing the ad.
        onClosedAd(adClientView);
    }
}
