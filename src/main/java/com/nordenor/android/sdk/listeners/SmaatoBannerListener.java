/*
 * Turns Smaato banner callbacks into SDK events for one view, tagged SMAATO. Each received banner
 * is checked for error status: an error is reported as a failure with the error code and message,
 * and any other status counts as a received ad. Opening the landing page counts as a click, and
 * closing it does nothing.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AdClientEventListener;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.AdReceiveFailed;
import com.smaato.soma.exception.ClosingLandingPageFailed;

public class SmaatoBannerListener extends AdClientEventListener implements AdListenerInterface, BannerStateListener {

    private final AbstractAdClientView adClientView;

    public SmaatoBannerListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.SMAATO);
        this.adClientView = adClientView;
    }

    @Override
    public void onReceiveAd(AdDownloaderInterface adDownloaderInterface, ReceivedBannerInterface receivedBannerInterface) throws AdReceiveFailed {
        // An error banner still arrives through onReceiveAd, so its status decides between failure
        // and success.
        if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
            // The reason is built as the error code, a colon and a space, then the message, for
            // example "1: No ad".
            onFailedToReceiveAd(adClientView, receivedBannerInterface.getErrorCode() + ": " + receivedBannerInterface.getErrorMessage());
        } else {
            onReceivedAd(adClientView);
        }
    }

    @Override
    public void onWillOpenLandingPage(BaseView baseView) {
        onClickedAd(adClientView);
    }

    @Override
    public void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed {

    }
}
