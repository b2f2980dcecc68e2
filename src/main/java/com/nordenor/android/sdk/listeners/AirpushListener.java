/*
 * Reports Airpush events for one view and puts a five-second deadline on the first outcome. The
 * constructor starts the timeout. The endTimer flag lets only the first received or failed report
 * through, so a timeout after a success, or a success after a timeout, is dropped. Callbacks about
 * a cached ad report an interstitial as loaded without setting the flag.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.znhf.vxpn203683.AdConfig;
import com.znhf.vxpn203683.AdListener;

import java.lang.ref.WeakReference;

public class AirpushListener extends AdClientEventListener implements AdListener{

    /**
     * The view is held weakly, and each reporting callback skips its report once the view has been
     * collected.
     */
    private final WeakReference<AbstractAdClientView> viewReference;

    /**
     * Set when a final outcome is taken and never cleared, so each listener settles at most once.
     */
    private boolean endTimer = false;

    /**
     * The no-argument Handler posts to the Looper of the thread that builds the listener, so
     * construction needs a thread that has a Looper.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Goes through the private overload, so a timeout that arrives after a success is
            // silenced by the endTimer check.
            onFailedToReceiveAd("End of loading time.");
        }
    };

    public AirpushListener(AbstractAdClientView adClientView){
        super(AdNetworkType.AIR_PUSH);
        viewReference = new WeakReference<>(adClientView);
        startTimer();
    }

    @Override
    public void onError(ErrorType errorType, String reason) {
        AdClientLog.d("AdClientSDK", "Airpush : onError");
        resetTimer();
        // A reason that mentions a cached ad counts as success. An interstitial is reported
        // loaded, a banner gets no report, and endTimer stays false.
        if(reason != null && reason.contains("ad available in cache")){
            AbstractAdClientView adClientView = viewReference.get();
            if(adClientView != null && adClientView.isInterstitial()){
                onLoadedAd(adClientView, true);
            }
        } else {
            onFailedToReceiveAd("errorType=" + errorType + ",  " +reason);
        }
    }

    @Override
    public void onAdLoading() {
        AdClientLog.d("AdClientSDK", "Airpush : onAdLoading");
    }

    @Override
    public void onAdLoaded() {
        AdClientLog.d("AdClientSDK", "Airpush : onAdLoaded");
        // For example, a load at 2 s sets endTimer and cancels the timeout due at 5 s, so no
        // failure follows.
        if(!endTimer) {
            AbstractAdClientView adClientView = viewReference.get();
            if (adClientView != null) {
                endTimer = true;
                resetTimer();
                onReceivedAd(adClientView);
            }
        }
    }

    @Override
    public void onAdExpanded() {
        AdClientLog.d("AdClientSDK", "Airpush : onAdExpanded");
        receivedAd(true);
    }

    @Override
    public void onAdClicked() {
        AdClientLog.d("AdClientSDK", "Airpush : onAdClicked");
        AbstractAdClientView adClientView = viewReference.get();
        if(adClientView != null){
            onClickedAd(adClientView);
        }
    }

    @Override
    public void onAdCached(AdConfig.AdType adType) {
        AdClientLog.d("AdClientSDK", "Airpush : onAdCached");
        AbstractAdClientView adClientView = viewReference.get();
        if(adClientView != null && adClientView.isInterstitial()){
            onLoadedAd(adClientView, true);
            resetTimer();
        }
    }

    @Override
    public void onAdClosed() {
        AdClientLog.d("AdClientSDK", "Airpush : onAdClosed");
        AbstractAdClientView adClientView = viewReference.get();
        if(adClientView != null && adClientView.isInterstitial()){
            onClosedAd(adClientView);
        }
    }

    /**
     * endTimer is set before the view check, so a collected or mismatched view still closes the
     * window without any report.
     */
    private void receivedAd(boolean isInterstitial){
        if(!endTimer){
            endTimer = true;
            AbstractAdClientView adClientView = viewReference.get();
            if(adClientView != null  && adClientView.isInterstitial() == isInterstitial){
                resetTimer();
                onReceivedAd(adClientView);
            }
        }
    }

    /**
     * Overloads the inherited two-argument failure report; the flag silences repeated failures and
     * any failure that comes after a success.
     */
    private void onFailedToReceiveAd(String errorMessage){
        if(!endTimer){
            endTimer = true;
            resetTimer();
            AbstractAdClientView adClientView = viewReference.get();
            if(adClientView != null) {
                onFailedToReceiveAd(adClientView, errorMessage);
            }
        }
    }

    // Reports a failure if no result arrives within five seconds.
    private void startTimer(){
        mHandler.postDelayed(runnable, 5000L);
    }

    private void resetTimer(){
        mHandler.removeCallbacks(runnable);
    }
}
