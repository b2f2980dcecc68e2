package com.nornera.android.core.exception;

/**
 * A model could not be mapped to or from JSON.
 */
public class InvalidMappingException extends Exception
{
  private static final long serialVersionUID = -3512853377010297414L;

  public InvalidMappingException(String message)
  {
    super(message);
  }

  public InvalidMappingException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
