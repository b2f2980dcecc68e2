package com.nornera.android.ads.private_;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * An ad as the server sent it in the "ad" object: its content type, where its clicks go (by key,
 * with a default), the URLs that count its impression, and when and by which request it came.
 * Only Serializable fields, so the ad travels in an Intent.
 */
public class Advertisement implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String contentType;
    private final HashMap<String, String> clickUrls = new HashMap<>();
    private final HashMap<String, String> clickDeeplinks = new HashMap<>();
    private final String defaultUrl;
    private final String defaultDeeplink;
    private final boolean visibilityRequired;
    private final ArrayList<String> impressionUrls = new ArrayList<>();
    private long timestamp;
    private String requestId;

    public Advertisement(JSONObject json, String contentType) throws JSONException
    {
        this.contentType = contentType;
        defaultUrl = optString(json, "default_url");
        defaultDeeplink = optString(json, "default_deeplink");
        visibilityRequired = json.optBoolean("visibility_required", false);
        JSONObject clicks = json.optJSONObject("clicks");
        if (clicks != null)
        {
            for (Iterator<String> keys = clicks.keys(); keys.hasNext(); )
            {
                String key = keys.next();
                JSONObject click = clicks.getJSONObject(key);
                clickUrls.put(key, optString(click, "url"));
                clickDeeplinks.put(key, optString(click, "deeplink"));
            }
        }
        JSONArray impressions = json.optJSONArray("impression_urls");
        for (int i = 0; impressions != null && i < impressions.length(); i++)
        {
            impressionUrls.add(impressions.getString(i));
        }
    }

    /**
     * A string value, or null when the key is missing or null.
     */
    protected static String optString(JSONObject json, String key)
    {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The content type from "ad_content_type": "display", "native", "video" or "notification".
     */
    public String getType()
    {
        return contentType;
    }

    /**
     * The same content type as {@link #getType()}.
     */
    public String getAdType()
    {
        return contentType;
    }

    public String getClickUrl(String key)
    {
        return clickUrls.get(key);
    }

    public String getClickDeeplink(String key)
    {
        return clickDeeplinks.get(key);
    }

    public String getDefaultUrl()
    {
        return defaultUrl;
    }

    public String getDefaultDeeplink()
    {
        return defaultDeeplink;
    }

    public boolean isVisibilityRequired()
    {
        return visibilityRequired;
    }

    public List<String> getImpressionUrls()
    {
        return impressionUrls;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public void setRequestId(String requestId)
    {
        this.requestId = requestId;
    }
}
