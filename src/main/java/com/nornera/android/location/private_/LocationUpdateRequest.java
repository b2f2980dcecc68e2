/*
 * Wraps one LocationResultCallback as an event; create is the only way to build it and stores the
 * callback as given, null included.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

/**
 * Asks, on the service's event bus, for one location fix.
 */
public class LocationUpdateRequest implements LocationEvent
{
    private final LocationResultCallback callback;

    private LocationUpdateRequest(LocationResultCallback callback)
    {
        this.callback = callback;
    }

    public static LocationUpdateRequest create(LocationResultCallback callback)
    {
        return new LocationUpdateRequest(callback);
    }

    public LocationResultCallback getCallback()
    {
        return callback;
    }
}
