package com.nornera.android.core.exception;

/**
 * Turns server error codes of some types into exceptions.
 */
public interface ErrorHandler
{
  /**
   * Whether this handler maps codes of the error type, the part of a code before its first dot.
   */
  boolean shouldHandle(String errorType);

  /**
   * Throws the exception for the full error code, such as "advertisement.no_ad_available".
   */
  void handle(String errorCode) throws NorneRaException;
}
