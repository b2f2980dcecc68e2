package com.nornera.android.core.exception;

/**
 * The base of the SDK's own errors.
 */
public class NorneRaException extends Exception
{
  private static final long serialVersionUID = 4172563092812541731L;

  public NorneRaException()
  {
    super();
  }

  public NorneRaException(String message)
  {
    super(message);
  }

  public NorneRaException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * This error as one line: its type and message.
   */
  public String getFormattedMessage()
  {
    return getFormattedMessage(this);
  }

  /**
   * The throwable's simple class name and message, such as "TimeoutException: 10s", or "null".
   */
  public static String getFormattedMessage(Throwable throwable)
  {
    if (throwable == null)
    {
      return "null";
    }
    String message = throwable.getMessage();
    return throwable.getClass().getSimpleName() + (message != null ? ": " + message : "");
  }

  /**
   * Whether the throwable is not one of the SDK's expected errors: an unhandled error, or anything
   * outside this hierarchy.
   */
  public static boolean isUnhandledError(Throwable throwable)
  {
    return throwable instanceof NorneRaUnhandledException || !(throwable instanceof NorneRaException);
  }
}
