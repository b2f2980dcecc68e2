/*
 * Geofencing exception carrying a message and, optionally, the underlying cause passed to the
 * superclass.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.NorneRaException;

public class GeofenceException extends NorneRaException
{
    public GeofenceException(String message)
    {
        super(message);
    }

    public GeofenceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
