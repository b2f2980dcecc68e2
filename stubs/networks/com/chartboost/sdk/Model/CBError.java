// Stand-in for the Chartboost SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.chartboost.sdk.Model;

/** Error kinds. */
public final class CBError {
    private CBError() {
    }

    /** Why an impression failed. */
    public enum CBImpressionError {
        INTERNAL, NO_AD_FOUND, NETWORK_FAILURE
    }

    /** Why a click was not recorded. */
    public enum CBClickError {
        URI_INVALID, INTERNAL
    }
}
