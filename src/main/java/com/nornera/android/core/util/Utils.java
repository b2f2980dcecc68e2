package com.nornera.android.core.util;

import java.util.UUID;

/**
 * Small helpers.
 */
public final class Utils
{
  private Utils()
  {
  }

  /**
   * A new random identifier.
   */
  public static String generateIdentifier()
  {
    return UUID.randomUUID().toString();
  }
}
