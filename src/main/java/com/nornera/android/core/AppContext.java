package com.nornera.android.core;

import android.content.Context;

/**
 * The process-wide application context.
 */
public final class AppContext
{
  private static volatile Context context;

  private AppContext()
  {
  }

  /**
   * Stores the application context of whatever context is given, so an Activity is never kept.
   */
  public static void set(Context context)
  {
    Context applicationContext = context.getApplicationContext();
    AppContext.context = applicationContext != null ? applicationContext : context;
  }

  /**
   * The application context, or null before {@link #set(Context)}.
   */
  public static Context get()
  {
    return context;
  }
}
