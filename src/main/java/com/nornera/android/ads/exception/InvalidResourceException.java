/*
 * Wraps a resource failure and reuses the cause's message, so a null cause throws
 * NullPointerException.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.exception.NorneRaException;

public class InvalidResourceException
        extends NorneRaException
{
    public InvalidResourceException(Throwable t)
    {
        super(t.getMessage(), t);
    }
}
