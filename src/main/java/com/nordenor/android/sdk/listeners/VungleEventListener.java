/*
 * Relays Vungle playback events for one view to the main thread as the SDK's events, and hands the
 * VunglePub back to a shared pool when an ad ends or none is available. Every report is posted
 * through one static main-Looper Handler, so reports run on the UI thread in posting order.
 * recycle is posted before the end or unavailable report, so the pool gets the instance first.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;
import android.os.Looper;

import com.nordenor.android.sdk.networks.adapters.VungleAdapter;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleEventListener extends AdClientEventListener implements EventListener {
    private final AbstractAdClientView adClientView;
    private final String applicationId;
    /**
     * Static and bound to the main Looper, so listeners may be built on any thread and all of them
     * share one queue.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    private final VunglePub vunglePub;


    public VungleEventListener(AbstractAdClientView adClientView, String applicationId, VunglePub vunglePub){
        super(AdNetworkType.VUNGLE);
        this.adClientView = adClientView;
        this.applicationId = applicationId;
        this.vunglePub = vunglePub;
    }

    @Override
    public void onAdEnd(final boolean wasSuccessfulView, final boolean wasCallToActionClicked) {
        recycle();
        // An ended ad reports either a click or a close, never both; a call-to-action click takes
        // the place of the close event.
        if(wasCallToActionClicked){
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onClickedAd(adClientView);
                }
            });
        }else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                onClosedAd(adClientView);
                }
            });
        }
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {

    }

    @Override
    public void onAdStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The start of playback counts as the ad being received.
                onReceivedAd(adClientView);
            }
        });
    }

    @Override
    public void onAdUnavailable(final String reason) {
        recycle();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailedToReceiveAd(adClientView, reason);
            }
        });
    }

    @Override
    public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {

    }

    // Detaches this listener and returns the VunglePub instance to the shared pool.
    private void recycle(){
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                vunglePub.clearEventListeners();
                vunglePub.onPause();
                // putIfAbsent leaves any existing pool entry for this application id in place, and
                // in that case this instance is not stored.
                VungleAdapter.vunglePubPool.putIfAbsent(applicationId, vunglePub);
            }
        });
    }

}
