/*
 * Turns a Location into a JSONObject with the keys lat, lng, time and provider, plus accuracy when
 * known.
 */
package com.nornera.android.location.private_;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A location fix as JSON.
 */
public final class LocationSerializer
{
    private LocationSerializer()
    {
    }

    public static JSONObject toJson(Location location) throws JSONException
    {
        JSONObject json = new JSONObject()
            .put("lat", location.getLatitude())
            .put("lng", location.getLongitude())
            .put("time", location.getTime())
            .put("provider", location.getProvider());
        // accuracy is added only when the fix has one, so a missing key means unknown rather than
        // zero.
        if (location.hasAccuracy())
        {
            json.put("accuracy", location.getAccuracy());
        }
        return json;
    }
}
