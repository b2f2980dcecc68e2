package com.nornera.android.location.geofencing;

import java.util.List;

/**
 * The event the geofencing component sends to be evaluated, and receives back with the transition
 * the evaluation found. A request from a platform alert carries the alert's geofence ids,
 * transition and time.
 */
public class GeofenceRequest extends TransitionEvent
{
    int alarmType;
    private List<String> geofenceIds;
    private int transition;
    private long timestamp;

    public GeofenceRequest(int type)
    {
        this.transitionType = type;
    }

    public void setGeofenceIds(List<String> geofenceIds)
    {
        this.geofenceIds = geofenceIds;
    }

    public void setTransition(int transition)
    {
        this.transition = transition;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
