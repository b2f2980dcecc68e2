// Stand-in for the Pubnative SDK (an ad service that can't be had here): only the members this project's listeners use.
package net.pubnative.sdk.layouts;

/** A full-screen layout ad. */
public class PNLargeLayout extends PNLayout {
    protected ViewListener viewListener;

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    /** Display events. */
    public interface ViewListener {
        void onPNLayoutViewShown(PNLayout layout);

        void onPNLayoutViewHidden(PNLayout layout);
    }
}
