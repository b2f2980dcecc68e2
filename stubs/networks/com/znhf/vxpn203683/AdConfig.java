// Stand-in for the Airpush SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.znhf.vxpn203683;

/** Ad settings. */
public class AdConfig {
    /** Kinds of ad. */
    public enum AdType {
        BANNER, INTERSTITIAL
    }
}
