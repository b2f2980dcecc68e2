// Stand-in for the Pubnative SDK (an ad service that can't be had here): only the members this project's listeners use.
package net.pubnative.sdk.layouts;

/** A layout ad and its listeners. */
public abstract class PNLayout {
    protected TrackListener trackListener;

    public void setTrackListener(TrackListener listener) {
        this.trackListener = listener;
    }

    /** Load events. */
    public interface LoadListener {
        void onPNLayoutLoadFinish(PNLayout layout);

        void onPNLayoutLoadFail(PNLayout layout, Exception exception);
    }

    /** Tracking events. */
    public interface TrackListener {
        void onPNLayoutTrackImpression(PNLayout layout);

        void onPNLayoutTrackClick(PNLayout layout);
    }
}
