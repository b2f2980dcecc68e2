// Stand-in for the Appnext SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.appnext.core.callbacks;

/** One ad event. */
public interface OnAdOpened {
    void adOpened();
}
