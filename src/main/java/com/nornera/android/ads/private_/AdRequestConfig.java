package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.core.Environment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad request: the requested type, the app's AdRequest (which may be null), the timeout in
 * seconds and the retries. It builds the request's JSON body.
 */
public class AdRequestConfig
{
    private static final int RETRIES = 1;

    private final String adType;
    private final AdRequest request;
    private final int timeoutSeconds;

    public AdRequestConfig(String adType, AdRequest request, int timeoutSeconds)
    {
        this.adType = adType;
        this.request = request;
        this.timeoutSeconds = timeoutSeconds;
    }

    public AdRequestConfig(AdType adType, AdRequest request, int timeoutSeconds)
    {
        this(adType != null ? adType.getKey() : null, request, timeoutSeconds);
    }

    public String getAdType()
    {
        return adType;
    }

    public String getAdUnitId()
    {
        return request != null ? request.getAdUnitId() : null;
    }

    /**
     * Tells cached results of the same ad unit apart by requested type.
     */
    public String getSuffix()
    {
        return "_" + adType;
    }

    /**
     * The timeout in milliseconds, as the communication layer takes it.
     */
    public long getTimeout()
    {
        return timeoutSeconds * 1000L;
    }

    public int getRetries()
    {
        return RETRIES;
    }

    public JSONObject toJson(Context context) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("ad_type", adType);
        json.put("package_name", context.getPackageName());
        json.put("session_id", Environment.SESSION_IDENTIFIER);
        json.put("development", AdsCore.isDevelopment(context));
        if (getAdUnitId() != null)
        {
            json.put("ad_unit_id", getAdUnitId());
        }
        if (request != null && request.getUserProfile() != null)
        {
            json.put("user_profile", request.getUserProfile().toJson());
        }
        return json;
    }
}
