/*
 * An ad carrying a video URL. getString makes "video_url" required, so the constructor throws
 * JSONException when that key is missing.
 */
package com.nornera.android.ads.private_;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video creative, played from "video_url".
 */
public class VideoAd extends Advertisement
{
    private static final long serialVersionUID = 1L;

    private final String videoUrl;

    public VideoAd(JSONObject json, String contentType) throws JSONException
    {
        super(json, contentType);
        videoUrl = json.getString("video_url");
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }
}
