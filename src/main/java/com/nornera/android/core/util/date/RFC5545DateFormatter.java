package com.nornera.android.core.util.date;

import com.nornera.android.core.util.UrlParamUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class to handle dates formatted following the RFC5545 document.
 */
public final class RFC5545DateFormatter
{
  /**
   * An array that contains all the possible formats to represent a RFC5545 date
   *
   * @return The list of formats.
   */
  public static String[] getPatterns()
  {
    // Date-only pattern first, then date-time; parse passes both to the parser in this order.
    return new String[]{ "yyyyMMdd", "yyyyMMdd'T'HHmmssZ" };
  }

  /**
   * Format a {@link Date} as a date only (yyyyMMdd).
   *
   * @param date The input date to be handled.
   * @return The formated string.
   */
  public static String formatDate(Date date)
  {
    // A new SimpleDateFormat per call, because SimpleDateFormat is not thread-safe; the English
    // locale keeps the digits ASCII whatever the device locale.
    return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date);
  }

  /**
   * Format a {@link Date} as a UTC date and time (yyyyMMdd'T'HHmmss'Z').
   *
   * @param date The input date to be handled.
   * @return The formated string.
   */
  public static String formatDateTime(Date date)
  {
    // RFC 5545 allows no numeric zone offset, so the time is converted to UTC and marked with Z.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    return format.format(date);
  }

  /**
   * Parse a string to return a Date object of this string, considering the formats possible from RFC5545.
   *
   * @param dateString The string representing a date to be parsed.
   * @return The object Date that represent the dateString.
   */
  public static Date parse(String dateString)
  {
    // A UTC date-time's trailing Z is read as the offset +0000.
    if (dateString != null && dateString.endsWith("Z"))
    {
      dateString = dateString.substring(0, dateString.length() - 1) + "+0000";
    }
    return UrlParamUtils.toDate(dateString, getPatterns());
  }
}
