// Stand-in for the Pubnative SDK (an ad service that can't be had here): only the members this project's listeners use.
package net.pubnative.sdk.core.request;

import android.view.ViewGroup;

/** A delivered ad: its content, and the listener told of its impression and clicks. */
public class PNAdModel {
    private final String title;
    private final String description;
    private final String iconUrl;
    private final String bannerUrl;
    private final String callToAction;
    private final float starRating;
    private final String contentInfoImageUrl;
    private final String contentInfoClickUrl;
    private Listener listener;

    public PNAdModel(String title, String description, String iconUrl, String bannerUrl,
            String callToAction, float starRating, String contentInfoImageUrl, String contentInfoClickUrl) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.callToAction = callToAction;
        this.starRating = starRating;
        this.contentInfoImageUrl = contentInfoImageUrl;
        this.contentInfoClickUrl = contentInfoClickUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public float getStarRating() {
        return starRating;
    }

    public String getContentInfoImageUrl() {
        return contentInfoImageUrl;
    }

    public String getContentInfoClickUrl() {
        return contentInfoClickUrl;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The network starts counting the impression and clicks of the view the ad is shown in. */
    public void startTracking(ViewGroup view) {
    }

    /** The network stops counting. */
    public void stopTracking() {
    }

    /** Ad events. */
    public interface Listener {
        void onPNAdImpression(PNAdModel model);

        void onPNAdClick(PNAdModel model);
    }
}
