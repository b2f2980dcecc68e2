package com.nornera.android.core.util;

import android.content.Context;

/**
 * Screen properties.
 */
public final class ScreenHelper
{
  private ScreenHelper()
  {
  }

  /**
   * The current orientation, a {@link android.content.res.Configuration} ORIENTATION_ value.
   */
  public static int getScreenOrientation(Context context)
  {
    return context.getResources().getConfiguration().orientation;
  }
}
