// Stand-in for the Pubnative SDK (an ad service that can't be had here): only the members this project's listeners use.
package net.pubnative.sdk.core.request;

/** An ad request. */
public class PNRequest {
    /** Request outcome. */
    public interface Listener {
        void onPNRequestLoadFinish(PNRequest request, PNAdModel model);

        void onPNRequestLoadFail(PNRequest request, Exception exception);
    }
}
