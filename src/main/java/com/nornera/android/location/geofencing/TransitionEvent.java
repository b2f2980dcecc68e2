package com.nornera.android.location.geofencing;

import android.location.Location;

import com.nornera.android.location.LocationEvent;

/**
 * Geofences that made a transition (enter 1, exit 2, dwell 4, poll 8, expired 16; 0 for none) at a
 * location, and the category it was asked for, if any.
 */
public class TransitionEvent extends BaseGeofenceRequest implements LocationEvent, Cloneable
{
    String category;
    Location location;
    int transitionType;

    public int getType()
    {
        return transitionType;
    }

    public void setTransitionType(int transitionType)
    {
        this.transitionType = transitionType;
    }

    public Location getLocation()
    {
        return location;
    }

    public void setLocation(Location location)
    {
        this.location = location;
    }

    /**
     * An event of the same class with the same values, to dispatch while this one changes.
     */
    TransitionEvent copy()
    {
        try
        {
            return (TransitionEvent) clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
