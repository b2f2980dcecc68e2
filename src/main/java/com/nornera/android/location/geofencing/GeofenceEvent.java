/*
 * Immutable value holding one geofence transition: its type code, the location, a request id and
 * the geofences involved, with equality over all four fields so two events match only when each
 * field is equal or both are null.
 */
package com.nornera.android.location.geofencing;

import android.location.Location;

import java.io.Serializable;
import java.util.List;

public class GeofenceEvent implements Serializable
{
    private final int transitionType;

    private final Location location;
    private final String requestId;
    private final List<SimpleGeofence> geofences;

    public GeofenceEvent(int transitionType, Location location, String requestId, List<SimpleGeofence> geofences)
    {
        this.transitionType = transitionType;
        this.location = location;
        this.requestId = requestId;
        this.geofences = geofences;
    }

    /**
     * Package-private, as is getLocation; code outside the package reads only the request id and
     * the geofence list.
     */
    int getTransitionType()
    {
        return transitionType;
    }

    Location getLocation()
    {
        return location;
    }

    public final String getRequestId()
    {
        return requestId;
    }

    public List<SimpleGeofence> getGeofences()
    {
        return geofences;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        GeofenceEvent that = (GeofenceEvent) o;

        return transitionType == that.transitionType
                && (location != null ? location.equals(that.location) : that.location == null)
                && (requestId != null ? requestId.equals(that.requestId) : that.requestId == null)
                && (geofences != null ? geofences.equals(that.geofences) : that.geofences == null);

    }

    @Override
    public int hashCode()
    {
        // Standard 31-multiplier hash over the same fields that equals compares, so equal events
        // hash equally; for example transition 1 with every other field null gives 1, 31, 961,
        // then 29791.
        int result = transitionType;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (requestId != null ? requestId.hashCode() : 0);
        result = 31 * result + (geofences != null ? geofences.hashCode() : 0);
        return result;
    }
}
