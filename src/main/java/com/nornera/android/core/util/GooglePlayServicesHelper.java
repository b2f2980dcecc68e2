package com.nornera.android.core.util;

import android.content.Context;

/**
 * What parts of Google Play services the app carries.
 */
public final class GooglePlayServicesHelper
{
  private GooglePlayServicesHelper()
  {
  }

  /**
   * Whether the app carries Google Play services' geofence API.
   */
  public static boolean isGeofenceClassAvailable(Context context)
  {
    try
    {
      context.getClassLoader().loadClass("com.google.android.gms.location.Geofence");
      return true;
    }
    catch (ClassNotFoundException e)
    {
      return false;
    }
  }
}
