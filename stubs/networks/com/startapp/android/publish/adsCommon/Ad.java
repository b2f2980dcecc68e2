// Stand-in for the StartApp SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.startapp.android.publish.adsCommon;

/** An ad; ready once the network has loaded it. */
public class Ad {
    private volatile boolean ready;

    public boolean isReady() {
        return ready;
    }

    /** The network's side: marks the ad ready or not. */
    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
