package com.nornera.android.core.util;

/**
 * Tasks delayed by a random salt, so that devices do not all act at the same moment.
 */
public final class SaltedDelayedTask
{
  private static volatile boolean debugEnabled;

  private SaltedDelayedTask()
  {
  }

  /**
   * Turns on the debugging of delayed tasks.
   */
  public static void setDebugEnabled(boolean enabled)
  {
    debugEnabled = enabled;
  }
}
