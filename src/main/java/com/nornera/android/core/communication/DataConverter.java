package com.nornera.android.core.communication;

import org.json.JSONObject;

/**
 * Turns a response body into a value.
 */
public interface DataConverter<T>
{
  /**
   * Parses a UTF-8 body as a JSON object.
   */
  DataConverter<JSONObject> JSON = new DataConverter<JSONObject>()
  {
    @Override
    public JSONObject convert(byte[] data) throws Exception
    {
      return new JSONObject(new String(data, "UTF-8"));
    }
  };

  T convert(byte[] data) throws Exception;
}
