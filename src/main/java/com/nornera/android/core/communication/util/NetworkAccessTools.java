/*
 * Checks whether the device has a connected active network, asking the system connectivity
 * service.
 */
package com.nornera.android.core.communication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connectivity.
 */
public final class NetworkAccessTools
{
  private NetworkAccessTools()
  {
  }

  /**
   * Whether the device has a connected network.
   */
  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing service and no active network both end in false rather than an exception.
    NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
    return info != null && info.isConnected();
  }
}
