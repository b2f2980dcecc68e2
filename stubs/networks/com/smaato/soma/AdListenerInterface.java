// Stand-in for the Smaato SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

/** Delivers a downloaded banner. */
public interface AdListenerInterface {
    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner) throws AdReceiveFailed;
}
