/*
 * Builds the JSON body of a geofence fetch from a location and a collection of category names.
 * toJson writes everything into one flat object: the serialized location, one true-valued key per
 * category, identifiers and device, app, network and user data from DeviceInfoProvider, and the
 * dev-mode flag.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.location.Location;

import com.nornera.android.core.exception.InvalidMappingException;
import com.nornera.android.location.private_.DeviceInfo;
import com.nornera.android.location.private_.DeviceInfoProvider;
import com.nornera.android.location.private_.LocationSerializer;
import com.nornera.android.location.private_.ModuleState;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A geofencing-related request.
 */
public final class GeofenceRequestJson
{

    private final Location location;
    private final Collection<String> categories;

    /**
     * Constructs a new request.
     *
     * @param location {@link Location} to request geofences around.
     * @param categories categories to request geofences for.
     */
    public GeofenceRequestJson(Location location, Collection<String> categories)
    {
        this.location = location;
        // The collection is kept by reference and read only when toJson runs.
        this.categories = categories;
    }

    public JSONObject toJson(Context ctx) throws InvalidMappingException
    {
        try
        {
            JSONObject result = new JSONObject();
            result.put("location", LocationSerializer.toJson(location));
            // Each category becomes its own top-level key. For example, {"push", "retail"} yields
            // "push_notification": true and "retail": true.
            for (String category : categories)
            {
                if ("push".equals(category))
                {
                    result.put("push_notification", true);
                }
                else
                {
                    result.put(category, true);
                }

            }
            DeviceInfo deviceInfo = DeviceInfoProvider.get(ctx);
            deviceInfo.appendIdentifiers(result);
            deviceInfo.appendDeviceData(result);
            deviceInfo.appendAppData(result);
            deviceInfo.appendNetworkData(result);
            deviceInfo.appendUserData(result);
            result.put("dev", ModuleState.isDevMode(ctx));

            return result;
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Error parsing Geofencing Request to JSON");
        }
    }

}
