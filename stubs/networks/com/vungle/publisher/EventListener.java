// Stand-in for the Vungle SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.vungle.publisher;

/** Video ad events. */
public interface EventListener {
    void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked);

    void onAdPlayableChanged(boolean isAdPlayable);

    void onAdStart();

    void onAdUnavailable(String reason);

    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
}
