// Stand-in for the InMobi SDK (an ad service that can't be had here): only the members this project's listeners use.
package com.inmobi.ads;

/** A native ad; its content is what the network delivered, JSON text for these ads. */
public class InMobiNative {
    private final Object adContent;

    public InMobiNative(Object adContent) {
        this.adContent = adContent;
    }

    public Object getAdContent() {
        return adContent;
    }

    /** Native load events. */
    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
    }
}
