package com.nornera.android.core.communication.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Groups of request headers.
 */
public final class HttpUtils
{
  private HttpUtils()
  {
  }

  /**
   * Headers that accept any kind of content.
   */
  public static Map<String, String> getHeaderGroupForAnything()
  {
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put("Accept", "*/*");
    return headers;
  }

  /**
   * Headers that ask for a page in the language of the app.
   */
  public static Map<String, String> getHeaderGroupForHtml(Context context)
  {
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put("Accept", "text/html,application/xhtml+xml,*/*;q=0.8");
    Locale locale = context.getResources().getConfiguration().locale;
    headers.put("Accept-Language", locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-" + locale.getCountry()));
    return headers;
  }
}
