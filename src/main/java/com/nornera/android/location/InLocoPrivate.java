package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.Logger;
import com.nornera.android.location.geofencing.GeofenceSupport;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingEventsListener;
import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.location.private_.LocationPermissions;
import com.nornera.android.location.private_.ManifestChecker;
import com.nornera.android.location.private_.ModuleInitializer;
import com.nornera.android.location.private_.ModuleState;

/**
 * This class is private and interacts with the library for methods that are not meant to be
 * accessed by the user.
 */
public class InLocoPrivate
{

  /**
   * While tracking is disabled, each call here does nothing or reports false.
   */
  public static class Geofencing
  {
    public static boolean isAvailable(Context context)
    {
      // Reports false without checking device support when tracking is off.
      return InLocoOptions.getInstance(context).isLocationTrackingEnabled() ? GeofenceSupport.isAvailable(context) : false;
    }

    public static void requestRefresh(Context context)
    {
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        // A refresh is done by stopping the geofencing manager; nothing in this method starts it
        // again.
        GeofencingManager.stop(context);
      }
    }

    /**
     * Register a {@link GeofencingEventsListener} to receive geofencing events of a category.
     *
     * @param context  The context to be used.
     * @param listener The listener <code>Class</code> to be registered.
     * @param category The category the listener is registered for.
     */
    public static void registerListener(Context context,
      Class<? extends GeofencingEventsListener> listener, String category)
    {
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        // With tracking off, the registration is dropped, not deferred.
        GeofencingManager.addListener(context, listener, category);
      }
    }

    /**
     * Unregister the {@link GeofencingEventsListener} registered for a category.
     *
     * @param context  The context to be used.
     * @param category The category whose listener is unregistered.
     */
    public static void unregisterListener(Context context,
      String category)
    {
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        GeofencingManager.removeListener(context, category);
      }
    }

    public static boolean containsEnterTransition(int transitionsFlag)
    {
      // Transition bits are enter 1, dwell 4 and polling 8; for example, flags 5 contain enter and
      // dwell but not polling.
      return GeofenceUtils.hasFlag(transitionsFlag, 1);
    }

    public static boolean containsDwellTransition(int transitionsFlag)
    {
      return GeofenceUtils.hasFlag(transitionsFlag, 4);
    }

    public static boolean containsPollingTransition(int transitionsFlag)
    {
      return GeofenceUtils.hasFlag(transitionsFlag, 8);
    }
  }

  private static String TAG = Logger.makeTag(InLocoPrivate.class);

  public static void initGeofencing(@NonNull Context context)
  {
    // Each init here passes a single module type and no options, unlike InLoco.init, which passes
    // ALL.
    ModuleInitializer.initialize(context.getApplicationContext(), ModuleState.ModuleType.GEOFENCING);
  }

  public static void initConfigurableModels(@NonNull Context context)
  {
    ModuleInitializer.initialize(context.getApplicationContext(), ModuleState.ModuleType.CONFIGURABLE_MODELS);
  }

  public static void initLocation(@NonNull Context context)
  {
    ModuleInitializer.initialize(context.getApplicationContext(), ModuleState.ModuleType.LOCATION);
  }

  /**
   * Checks if an app has a receiver responsible for handling location callbacks.
   *
   * @param context The context to be used.
   * @return True if there is such a receiver, false if not.
   */
  public static boolean hasLocationReceiver(Context context)
  {
    return ManifestChecker.checkLocationReceiver(context);
  }

  public static boolean hasBootCompletedPermission(Context context)
  {
    return ManifestChecker.checkBootCompletedPermission(context);
  }

  /**
   * Requests a localization refresh if location tracking is enabled.
   */
  public static void requestLocalizationRefresh(Context context)
  {
    // The same tracking gate applies; when tracking is off, nothing is refreshed.
    if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
    {
      LocationPermissions.refreshLocalization(context);
    }
  }
}
