package com.nornera.android.core.communication.builders;

import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * A request builder that may map no server error codes of its own.
 */
public abstract class SimpleHttpRequestBuilder<T> extends HttpRequestBuilder<T>
{
  /**
   * A builder whose server error codes all end as unhandled errors.
   */
  public SimpleHttpRequestBuilder()
  {
    this(new ErrorHandlerManager());
  }

  public SimpleHttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
  {
    super(errorHandlerManager);
  }
}
