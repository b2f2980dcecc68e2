// Stand-in for the Pubnative SDK (an ad service that can't be had here): only the members this project's listeners use.
package net.pubnative.sdk.core.adapter.request;

import android.view.ViewGroup;

import net.pubnative.sdk.core.request.PNAdModel;

/** Reads the ad model's content and tracks the view it is shown in; without a model it gives nothing. */
public class PubnativeHelper {
    private PNAdModel model;

    public void setAdModel(PNAdModel model) {
        this.model = model;
    }

    public String getTitle() {
        return model == null ? null : model.getTitle();
    }

    public String getDescription() {
        return model == null ? null : model.getDescription();
    }

    public String getIconUrl() {
        return model == null ? null : model.getIconUrl();
    }

    public String getBannerUrl() {
        return model == null ? null : model.getBannerUrl();
    }

    public String getCallToAction() {
        return model == null ? null : model.getCallToAction();
    }

    public float getStarRating() {
        return model == null ? 0 : model.getStarRating();
    }

    public String getContentInfoImageUrl() {
        return model == null ? null : model.getContentInfoImageUrl();
    }

    public String getContentInfoClickUrl() {
        return model == null ? null : model.getContentInfoClickUrl();
    }

    public void startTracking(ViewGroup view) {
        if (model != null) {
            model.startTracking(view);
        }
    }

    public void stopTracking() {
        if (model != null) {
            model.stopTracking();
        }
    }
}
