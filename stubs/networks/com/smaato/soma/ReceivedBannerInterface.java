// Stand-in for the Smaato SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

/** A downloaded banner, or the error that came instead. */
public interface ReceivedBannerInterface {
    BannerStatus getStatus();

    String getErrorCode();

    String getErrorMessage();
}
