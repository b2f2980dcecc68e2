/*
 * Parses a notification ad from the ad JSON into final fields. The superclass reads the common
 * fields, the text, link and image fields are read with optString, and the sound and vibration
 * flags are read with optBoolean. getNotificationData hands back the ad itself, so callers that
 * ask for notification data get this same object.
 */
package com.nornera.android.ads.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification ad: the text and images of the system notification, where a tap goes, and
 * whether it rings and vibrates.
 */
public class NotificationAd extends Advertisement
{
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String description;
    private final String url;
    private final String deeplink;
    private final String defaultClickUrl;
    private final String iconUrl;
    private final String imageUrl;
    private final boolean soundEnabled;
    private final boolean vibrationEnabled;

    public NotificationAd(JSONObject json, String contentType) throws JSONException
    {
        super(json, contentType);
        title = optString(json, "title");
        description = optString(json, "description");
        url = optString(json, "url");
        deeplink = optString(json, "deeplink");
        defaultClickUrl = optString(json, "default_click_url");
        iconUrl = optString(json, "icon_url");
        imageUrl = optString(json, "image_url");
        // optBoolean with a false default gives false when the key is missing or its value cannot
        // be read as a boolean, so both flags default to off.
        soundEnabled = json.optBoolean("sound", false);
        vibrationEnabled = json.optBoolean("vibration", false);
    }

    public String getTitle()
    {
        return title;
    }

    public String getDescription()
    {
        return description;
    }

    public String getUrl()
    {
        return url;
    }

    public String getDeeplink()
    {
        return deeplink;
    }

    public String getDefaultClickUrl()
    {
        return defaultClickUrl;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public boolean isSoundEnabled()
    {
        return soundEnabled;
    }

    public boolean isVibrationEnabled()
    {
        return vibrationEnabled;
    }

    /**
     * What the notification ad's screen shows: this ad.
     */
    public NotificationAd getNotificationData()
    {
        // No copy is made; the result is this very object, whose fields are all final.
        return this;
    }
}
