/*
 * Keys geofence states by geofence id rather than by object, so a geofence fetched again with the
 * same id finds the state of the one before.
 */
package com.nornera.android.location.geofencing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Geofence states by geofence id, so a geofence fetched again keeps its state.
 */
public class GeofenceStateMap implements Serializable
{
    private static final long serialVersionUID = 4396517245937553087L;

    private final HashMap<String, GeofenceState> states = new HashMap<>();

    public GeofenceState get(SimpleGeofence geofence)
    {
        return states.get(geofence.id);
    }

    public void put(SimpleGeofence geofence, GeofenceState state)
    {
        states.put(geofence.id, state);
    }

    void putAll(GeofenceStateMap other)
    {
        // Entries from the other map replace those with the same id.
        states.putAll(other.states);
    }

    void remove(SimpleGeofence geofence)
    {
        states.remove(geofence.id);
    }

    Map<String, GeofenceState> asMap()
    {
        // Returns the live map, not a copy, so changes made through it alter this one.
        return states;
    }
}
