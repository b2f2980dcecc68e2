// Stand-in for the Inneractive SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.inneractive.api.ads.sdk;

/** Why an ad failed. */
public enum InneractiveErrorCode {
    NO_FILL, CONNECTION_ERROR
}
