package com.nornera.android.ads.util;

import android.content.Context;

import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdCacheModel;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAd;
import com.nornera.android.ads.private_.NativeAd2;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds ads and the ad view settings from the ad server's answers.
 */
public final class AdFactory
{
    private AdFactory()
    {
    }

    /**
     * The ad view settings an answer carries ("refresh_rate" with its "timestamp"), stored for
     * later failures; null when it carries none.
     */
    public static Object createResult(Context context, JSONObject response, AdRequestConfig config) throws Exception
    {
        if (!response.has("refresh_rate"))
        {
            return null;
        }
        AdViewConfig viewConfig = new AdViewConfig(response);
        viewConfig.save(context, AdCacheModel.buildCacheKey(context, config));
        return viewConfig;
    }

    /**
     * The stored ad view settings of a request that failed; null when none are stored.
     */
    public static Object createResult(Context context, NorneRaException error, AdRequestConfig config)
    {
        AdViewConfig viewConfig = new AdViewConfig();
        return viewConfig.restore(context, AdCacheModel.buildCacheKey(context, config)) ? viewConfig : null;
    }

    /**
     * The ad of a notification request is a NotificationAd; other ads follow their content type.
     */
    public static Advertisement createAd(Context context, JSONObject ad, String adType, String adContentType) throws JSONException
    {
        if (AdType.NOTIFICATION.getKey().equals(adType))
        {
            return new NotificationAd(ad, adContentType);
        }
        switch (adContentType)
        {
            case "display":
                return new DisplayAd(ad, adContentType);
            case "native":
                return new NativeAd2(ad, adContentType);
            case "video":
                return new VideoAd(ad, adContentType);
            default:
                throw new JSONException("Unknown ad content type: " + adContentType);
        }
    }
}
