package com.nornera.android.core.exception;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Maps a server error code to the exception of the first registered handler that takes its type.
 */
public class ErrorHandlerManager
{
  private final List<ErrorHandler> handlers = new CopyOnWriteArrayList<>();

  public void addErrorHandler(ErrorHandler handler)
  {
    handlers.add(handler);
  }

  /**
   * Throws the exception for the error code: the first handler whose type matches decides; a code
   * no handler takes is a {@link NorneRaUnhandledException}.
   */
  public void handleError(String errorCode) throws NorneRaException
  {
    int dot = errorCode.indexOf('.');
    String errorType = dot < 0 ? errorCode : errorCode.substring(0, dot);
    for (ErrorHandler handler : handlers)
    {
      if (handler.shouldHandle(errorType))
      {
        handler.handle(errorCode);
      }
    }
    throw new NorneRaUnhandledException("Unhandled server error: " + errorCode);
  }
}
