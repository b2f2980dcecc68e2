// Stand-in for the Facebook Audience Network SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.facebook.ads;

/** An ad. */
public interface Ad {
}
