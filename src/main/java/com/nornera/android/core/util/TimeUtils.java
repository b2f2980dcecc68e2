package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * Time conversions.
 */
public final class TimeUtils
{
  private TimeUtils()
  {
  }

  /**
   * The wall-clock time, in milliseconds since the epoch, of an instant given on the elapsed-realtime
   * clock.
   */
  public static long convertElapsedIntervalToDate(long elapsedRealtime)
  {
    return System.currentTimeMillis() + (elapsedRealtime - SystemClock.elapsedRealtime());
  }
}
