// Stand-in for the Inneractive SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.inneractive.api.ads.sdk;

/** A banner view. */
public class InneractiveAdView {
    /** Banner events. */
    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView view);

        void inneractiveBannerFailed(InneractiveAdView view, InneractiveErrorCode errorCode);

        void inneractiveBannerClicked(InneractiveAdView view);

        void inneractiveBannerExpanded(InneractiveAdView view);

        void inneractiveBannerCollapsed(InneractiveAdView view);

        void inneractiveBannerResized(InneractiveAdView view);

        void inneractiveAdWillOpenExternalApp(InneractiveAdView view);

        void inneractiveInternalBrowserDismissed(InneractiveAdView view);
    }
}
