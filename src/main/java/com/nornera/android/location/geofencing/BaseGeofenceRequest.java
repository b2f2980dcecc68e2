/*
 * Holds the geofences a request is about in a collection that starts empty and can be replaced
 * whole.
 */
package com.nornera.android.location.geofencing;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A request about a set of geofences.
 */
public class BaseGeofenceRequest
{
    private Collection<SimpleGeofence> geofences = new ArrayList<>();

    public Collection<SimpleGeofence> getGeofences()
    {
        return geofences;
    }

    public void setGeofences(Collection<SimpleGeofence> geofences)
    {
        // Stored as given, not copied; null is accepted.
        this.geofences = geofences;
    }
}
