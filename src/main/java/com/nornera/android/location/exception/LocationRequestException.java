/*
 * Location exception for invalid requests, server errors and unrecognised codes, told apart by
 * their message.
 */
package com.nornera.android.location.exception;

public class LocationRequestException extends LocationException
{
    private static final long serialVersionUID = -6834487702479353867L;

    public LocationRequestException(String message)
    {
        super(message);
    }
}
