/*
 * Carries the geofences the platform removed as an event; the constructor keeps the caller's
 * collection itself, not a copy.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

import java.util.Collection;

/**
 * The platform removed geofences.
 */
public class GeofencesRemovedEvent implements LocationEvent
{
    private final Collection<GeofenceModel> geofences;

    public GeofencesRemovedEvent(Collection<GeofenceModel> geofences)
    {
        this.geofences = geofences;
    }

    public Collection<GeofenceModel> getGeofences()
    {
        return geofences;
    }
}
