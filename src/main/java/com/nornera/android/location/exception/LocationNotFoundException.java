/*
 * Location exception thrown by the shared error handler for the unable-to-locate code, with a
 * caller-given message.
 */
package com.nornera.android.location.exception;

public class LocationNotFoundException extends LocationException
{
    private static final long serialVersionUID = -8723309958376487263L;

    public LocationNotFoundException(String message)
    {
        super(message);
    }
}
