// Stand-in for the Vungle SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.vungle.publisher;

/** The SDK's entry point. */
public class VunglePub {
    /** Removes the event listeners the app added. */
    public void clearEventListeners() {
    }

    /** Tells the SDK the app went to the background. */
    public void onPause() {
    }
}
