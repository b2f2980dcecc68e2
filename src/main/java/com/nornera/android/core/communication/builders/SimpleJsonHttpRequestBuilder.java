/*
 * Parses a request's answer body as a UTF-8 JSON object, for builders whose result type is
 * JSONObject or a subclass.
 */
package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.exception.ErrorHandlerManager;

import org.json.JSONObject;

/**
 * A request builder whose answer is a JSON object.
 */
public abstract class SimpleJsonHttpRequestBuilder<T extends JSONObject> extends SimpleHttpRequestBuilder<T>
{
  public SimpleJsonHttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
  {
    super(errorHandlerManager);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T convert(byte[] data) throws Throwable
  {
    // The converter returns a plain JSONObject, and the erased cast passes it through unchanged.
    return (T) DataConverter.JSON.convert(data);
  }
}
