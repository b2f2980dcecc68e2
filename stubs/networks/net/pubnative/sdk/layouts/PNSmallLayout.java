// Stand-in for the Pubnative SDK (an ad service that can't be had here): only the members this project's listeners use.
package net.pubnative.sdk.layouts;

import android.content.Context;
import android.view.View;

/** A small layout ad: a view the network tracks while shown. */
public class PNSmallLayout extends PNLayout {
    private View view;

    /** The ad's view, made once. */
    public View getView(Context context) {
        if (view == null) {
            view = new View(context);
        }
        return view;
    }

    /** The network starts counting the view's impression and clicks. */
    public void startTrackingView() {
    }

    /** The network stops counting. */
    public void stopTrackingView() {
    }
}
