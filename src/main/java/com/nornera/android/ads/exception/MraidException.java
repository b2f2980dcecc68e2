/*
 * Reports MRAID errors within the core exception hierarchy.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.exception.NorneRaException;

public class MraidException
        extends NorneRaException
{
    public MraidException(String message)
    {
        super(message);
    }

    public MraidException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Copies the cause's message, so a null cause throws NullPointerException here.
     */
    public MraidException(Throwable cause)
    {
        super(cause.getMessage(), cause);
    }
}
