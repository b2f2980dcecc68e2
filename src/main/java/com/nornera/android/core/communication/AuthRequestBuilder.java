package com.nornera.android.core.communication;

import com.nornera.android.core.communication.requests.params.HttpRequestParams;

/**
 * Adds credentials of type T to a request before it is sent.
 */
public abstract class AuthRequestBuilder<T>
{
  protected final T credentials;

  protected AuthRequestBuilder(T credentials)
  {
    this.credentials = credentials;
  }

  /**
   * Adds the credentials to the request.
   */
  public abstract void authenticate(HttpRequestParams params);
}
