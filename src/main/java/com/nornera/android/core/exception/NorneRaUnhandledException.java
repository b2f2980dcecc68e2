package com.nornera.android.core.exception;

/**
 * An error no handler expected, such as a server error code nothing maps.
 */
public class NorneRaUnhandledException extends NorneRaException
{
  private static final long serialVersionUID = 7735309113390567428L;

  public NorneRaUnhandledException(String message)
  {
    super(message);
  }

  public NorneRaUnhandledException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
