package com.nornera.android.location.private_;

import android.location.Location;

import com.nornera.android.location.Component;
import com.nornera.android.location.StatusCode;

/**
 * Receives one location fix, on the owner's thread and only while the owner is active.
 */
public abstract class LocationResultCallback
{
    private final Component owner;

    public LocationResultCallback(Component owner)
    {
        this.owner = owner;
    }

    public Component getOwner()
    {
        return owner;
    }

    /**
     * @param fresh whether the fix was just taken, rather than the last one the device knew
     */
    public abstract void onLocation(Location location, boolean fresh);

    /**
     * No fix could be had: {@link StatusCode#unavailable()} no location provider is on,
     * {@link StatusCode#failed()} the location permission is missing,
     * {@link StatusCode#timedOut()} no fix came in time.
     */
    public abstract void onFailure(StatusCode statusCode);
}
