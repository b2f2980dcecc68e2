/*
 * Signals that the server gave no answer in time; as an SDK error it can be caught as a
 * NorneRaException.
 */
package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * The server did not answer in time.
 */
public class TimeoutException extends NorneRaException
{
  private static final long serialVersionUID = 2962826471950337616L;

  public TimeoutException()
  {
    super();
  }

  public TimeoutException(String message)
  {
    super(message);
  }
}
