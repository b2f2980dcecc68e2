package com.nornera.android.core.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reading values given as URL parameters.
 */
public final class UrlParamUtils
{
  private UrlParamUtils()
  {
  }

  /**
   * The date the text holds in the first pattern that matches the whole text, or null.
   */
  public static Date toDate(String text, String[] patterns)
  {
    if (text == null)
    {
      return null;
    }
    for (String pattern : patterns)
    {
      SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
      format.setLenient(false);
      ParsePosition position = new ParsePosition(0);
      Date date = format.parse(text, position);
      if (date != null && position.getIndex() == text.length())
      {
        return date;
      }
    }
    return null;
  }
}
