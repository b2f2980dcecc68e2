/*
 * Parses a native ad's display assets from the ad JSON. The superclass constructor reads the
 * common fields first, then the five assets are read with optString into final fields that the
 * getters return unchanged.
 */
package com.nornera.android.ads.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A native ad: the assets an app's layout shows.
 */
public class NativeAd2 extends Advertisement
{
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;
    private final String callToAction;
    private final String iconUrl;
    private final String imageUrl;

    /**
     * contentType is passed unchanged to the Advertisement constructor, which runs before any
     * asset key is read.
     */
    public NativeAd2(JSONObject json, String contentType) throws JSONException
    {
        super(json, contentType);
        title = optString(json, "title");
        description = optString(json, "description");
        callToAction = optString(json, "call_to_action");
        iconUrl = optString(json, "icon_url");
        imageUrl = optString(json, "image_url");
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getCallToAction()
    {
        return callToAction;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }
}
