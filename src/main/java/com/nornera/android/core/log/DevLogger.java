package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;

/**
 * The log meant for app developers; it prints only while the developer-debug switch is on.
 */
public final class DevLogger
{
  private static final String TAG = "NorneRa";

  private DevLogger()
  {
  }

  public static void i(String message)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.i(TAG, message);
    }
  }

  /**
   * Logs the message under the app's package name.
   */
  public static void i(Context context, String message)
  {
    i("[" + context.getPackageName() + "] " + message);
  }

  public static void w(String message)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.w(TAG, message);
    }
  }

  public static void w(String message, Throwable throwable)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.w(TAG, message, throwable);
    }
  }

  public static void e(String message)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.e(TAG, message);
    }
  }
}
