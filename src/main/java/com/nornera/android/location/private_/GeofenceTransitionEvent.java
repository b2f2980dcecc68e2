/*
 * Reports one transition as an immutable event holding the crossed geofences, the transition code
 * and when it fired.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

import java.util.Collection;
import java.util.Date;

/**
 * The platform saw the device cross geofences.
 */
public class GeofenceTransitionEvent implements LocationEvent
{
    private final Collection<GeofenceModel> geofences;
    private final int transition;
    private final Date triggerDate;

    /**
     * Stores the references as given, without copying, so the collection and the mutable Date stay
     * shared with the caller.
     */
    public GeofenceTransitionEvent(Collection<GeofenceModel> geofences, int transition, Date triggerDate)
    {
        this.geofences = geofences;
        this.transition = transition;
        this.triggerDate = triggerDate;
    }

    public Collection<GeofenceModel> getGeofences()
    {
        return geofences;
    }

    public int getTransition()
    {
        return transition;
    }

    public Date getTriggerDate()
    {
        return triggerDate;
    }
}
