/*
 * Immutable value for one visit: the position and accuracy of the place, with its arrival and
 * departure times. It is Serializable with a fixed serialVersionUID, so serialized instances stay
 * readable as long as the field layout doesn't change.
 */
package com.nornera.android.location.private_;

import java.io.Serializable;

/**
 * A stay of the device at one place: where, how precisely, and from when to when (milliseconds
 * since the epoch).
 */
public class VisitEvent implements Serializable
{
    private static final long serialVersionUID = 2873346128411739610L;

    private final double latitude;
    private final double longitude;
    /**
     * Accuracy of the place's fix as Location.getAccuracy reports it, in metres.
     */
    private final float accuracy;
    private final long arrivalTime;
    /**
     * Time of the first fix found outside the place's radius; VisitTracker passes it in.
     */
    private final long departureTime;

    public VisitEvent(double latitude, double longitude, float accuracy, long arrivalTime, long departureTime)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.arrivalTime = arrivalTime;
        this.departureTime = departureTime;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public float getAccuracy()
    {
        return accuracy;
    }

    public long getArrivalTime()
    {
        return arrivalTime;
    }

    public long getDepartureTime()
    {
        return departureTime;
    }
}
