package com.nornera.android.location.geofencing;

import java.io.Serializable;

/**
 * How the device stands with one geofence it is inside: since when (wall-clock milliseconds), when
 * it was last polled, and whether it dwells.
 */
public class GeofenceState implements Serializable
{
    private static final long serialVersionUID = -2061658154963372331L;

    long enterTime;
    long lastPollTime;
    boolean isDwelling;

    public GeofenceState(long enterTime, long lastPollTime, boolean isDwelling)
    {
        this.enterTime = enterTime;
        this.lastPollTime = lastPollTime;
        this.isDwelling = isDwelling;
    }
}
