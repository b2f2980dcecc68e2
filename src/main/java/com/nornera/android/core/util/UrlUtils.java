/*
 * Splits a URL query on "&" into a map of decoded names to decoded values, skipping empty pairs. A
 * pair without "=" maps its name to "". Text that can't be decoded is kept as given.
 */
package com.nornera.android.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * URL helpers.
 */
public final class UrlUtils
{
  private UrlUtils()
  {
  }

  /**
   * The decoded parameters of a query such as "a=b&c=d"; a parameter without "=" maps to "".
   */
  public static HashMap<String, Object> extractParamsFromQuery(String query)
  {
    HashMap<String, Object> params = new HashMap<>();
    if (query == null)
    {
      return params;
    }
    for (String pair : query.split("&"))
    {
      if (pair.isEmpty())
      {
        continue;
      }
      int equals = pair.indexOf('=');
      // Only the first "=" splits, so "a=b=c" maps "a" to "b=c".
      String name = equals < 0 ? pair : pair.substring(0, equals);
      String value = equals < 0 ? "" : pair.substring(equals + 1);
      // Name and value are decoded after the split, so an encoded "=" stays inside the value. A
      // repeated name keeps its last value.
      params.put(decode(name), decode(value));
    }
    return params;
  }

  private static String decode(String text)
  {
    try
    {
      return URLDecoder.decode(text, "UTF-8");
    }
    catch (UnsupportedEncodingException | IllegalArgumentException e)
    {
      return text;
    }
  }
}
