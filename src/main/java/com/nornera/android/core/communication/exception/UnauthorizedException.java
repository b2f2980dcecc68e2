package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * The server refused the request's credentials (HTTP 401 or 403), or the request had none.
 */
public class UnauthorizedException extends NorneRaException
{
  private static final long serialVersionUID = -4126377392880162212L;

  public UnauthorizedException()
  {
    super();
  }

  public UnauthorizedException(String message)
  {
    super(message);
  }
}
