/*
 * Adds the creative's HTML URL and MRAID flag to Advertisement, read from the same JSON;
 * construction throws JSONException when "html_url" is missing, while "mraid" defaults to false.
 */
package com.nornera.android.ads.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An HTML creative, fetched from "html_url"; MRAID creatives are marked with "mraid".
 */
public class DisplayAd extends Advertisement
{
    private static final long serialVersionUID = 1L;

    private final String htmlUrl;
    private final boolean mraid;

    public DisplayAd(JSONObject json, String contentType) throws JSONException
    {
        super(json, contentType);
        htmlUrl = json.getString("html_url");
        mraid = json.optBoolean("mraid", false);
    }

    public String getHtmlUrl()
    {
        return htmlUrl;
    }

    public boolean isMraid()
    {
        return mraid;
    }
}
