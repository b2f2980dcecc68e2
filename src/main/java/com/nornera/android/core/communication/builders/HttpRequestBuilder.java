package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * Builds one request and converts its answer into a T. Error codes the server answers with are
 * mapped to exceptions by the builder's {@link ErrorHandlerManager}.
 */
public abstract class HttpRequestBuilder<T>
{
  private final ErrorHandlerManager errorHandlerManager;

  public HttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
  {
    this.errorHandlerManager = errorHandlerManager;
  }

  /**
   * The request to send; runs off the caller's thread for an asynchronous request.
   */
  public abstract HttpRequestParams build() throws Throwable;

  /**
   * The result made from the answer's body.
   */
  public abstract T convert(byte[] data) throws Throwable;

  /**
   * Receives what the request did, whether it succeeded or failed.
   */
  public void handleRequestOverview(RequestOverview overview) throws Throwable
  {
  }

  /**
   * Adds credentials to the request; null sends it without.
   */
  public AuthRequestBuilder<?> getAuthenticationBuilder()
  {
    return null;
  }

  public ErrorHandlerManager getErrorHandlerManager()
  {
    return errorHandlerManager;
  }
}
