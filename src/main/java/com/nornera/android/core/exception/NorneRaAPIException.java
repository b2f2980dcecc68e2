package com.nornera.android.core.exception;

/**
 * An error the server or the SDK's API reports.
 */
public class NorneRaAPIException extends NorneRaException
{
  private static final long serialVersionUID = -2265826107658318871L;

  public NorneRaAPIException(String message)
  {
    super(message);
  }

  public NorneRaAPIException(String message, Exception cause)
  {
    super(message, cause);
  }
}
