/*
 * Builds the UTF-8 JSON bodies for visit uploads. Each body is an envelope with the app and device
 * ids, plus either one visit under "visit" or an array under "visits". Both overloads use the same
 * per-visit mapping, so field names match in single and batch uploads.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.profile.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Visits as the JSON the location server takes, with the app and device they come from.
 */
public final class VisitSerializer
{
    private VisitSerializer()
    {
    }

    public static byte[] serialize(Context context, VisitEvent visit) throws JSONException
    {
        // The charset is fixed so the bytes don't depend on the platform default.
        return envelope(context).put("visit", toJson(visit)).toString().getBytes(Charset.forName("UTF-8"));
    }

    public static byte[] serialize(Context context, Collection<VisitEvent> visits) throws JSONException
    {
        // An empty collection still yields an envelope, with an empty "visits" array.
        JSONArray array = new JSONArray();
        for (VisitEvent visit : visits)
        {
            array.put(toJson(visit));
        }
        return envelope(context).put("visits", array).toString().getBytes(Charset.forName("UTF-8"));
    }

    private static JSONObject envelope(Context context) throws JSONException
    {
        // Without credentials getAppId returns null, and JSONObject.put with a null value removes
        // the key, so "app_id" is then absent from the body.
        return new JSONObject()
            .put("app_id", TrackingSettings.getAppId(context))
            .put("device_id", Device.getDeviceId(context));
    }

    private static JSONObject toJson(VisitEvent visit) throws JSONException
    {
        // Arrival and departure are epoch milliseconds; the float accuracy is passed to the double
        // overload of put.
        return new JSONObject()
            .put("lat", visit.getLatitude())
            .put("lng", visit.getLongitude())
            .put("accuracy", visit.getAccuracy())
            .put("arrival", visit.getArrivalTime())
            .put("departure", visit.getDepartureTime());
    }
}
