/*
 * Signals that a request can't run because the device has no connected network; it carries an
 * optional message and nothing else.
 */
package com.nornera.android.core.communication.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * The device has no network connection.
 */
public class NetworkUnavailableException extends NorneRaException
{
  private static final long serialVersionUID = -1846105398757720316L;

  public NetworkUnavailableException()
  {
    super();
  }

  public NetworkUnavailableException(String message)
  {
    super(message);
  }
}
