/*
 * Location exception for the timeout code, always built with the same fixed message.
 */
package com.nornera.android.location.exception;

public class LocationTimeoutException extends LocationException
{
    private static final long serialVersionUID = -4603761901583219567L;

    public LocationTimeoutException()
    {
        super("Location request timeout");
    }
}
