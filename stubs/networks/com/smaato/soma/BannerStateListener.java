// Stand-in for the Smaato SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

/** Landing page events of a banner. */
public interface BannerStateListener {
    void onWillOpenLandingPage(BaseView view);

    void onWillCloseLandingPage(BaseView view) throws ClosingLandingPageFailed;
}
