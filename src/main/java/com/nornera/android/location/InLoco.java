package com.nornera.android.location;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.location.private_.LocationPermissions;
import com.nornera.android.location.private_.ModuleInitializer;
import com.nornera.android.location.private_.ModuleState;
import com.nornera.android.location.private_.TrackingSettings;

/**
 * This class interacts with the module and needs to be activated.
 */
public final class InLoco
{

  /**
   * Static entry point only; never instantiated.
   */
  private InLoco()
  {
  }

  /**
   * Initializes the library.
   *
   * @param context The context to use.
   * @param options The {@link InLocoOptions} to use.
   */
  public static void init(@NonNull Context context, InLocoOptions options)
  {
    // The application context is passed on rather than the caller's, so an Activity given here is
    // not what the module keeps.
    ModuleInitializer.initialize(context.getApplicationContext(), options, ModuleState.ModuleType.ALL);
  }

  /**
   * Activate or deactivate the Location Tracking module for data collection.
   *
   * @param context The context to use.
   * @param status  Boolean representing the activation or deactivation.
   */
  public static void setLocationTrackingEnabled(Context context, boolean status)
  {
    // Stored before the service call, so the new flag persists even if starting the service
    // throws.
    InLocoOptions.getInstance(context).setLocationTrackingEnabled(status);

    if (status)
    {
      // Enabling starts the service with the stored authentication id.
      ServiceIntents.ServiceStarter.start(context, TrackingSettings.getAuthenticationId(context));
    } else
    {
      // Disabling still goes through the service, without an id, rather than skipping it.
      ServiceIntents.ServiceStarter.startInternal(context);
    }
  }

  /**
   * Check the current status of the Location Tracking module.
   *
   * @param context The context being used.
   * @return Boolean that represents the status of the module.
   */
  public static boolean isLocationTrackingEnabled(Context context)
  {
    return InLocoOptions.getInstance(context).isLocationTrackingEnabled();
  }

  /**
   * Request the location permission.
   *
   * @param activity    Activity in which the activity result will be delivered.
   * @param askIfDenied whether the permission should be asked for again if it was denied.
   */
  public static void requestLocationPermission(Activity activity, boolean askIfDenied)
  {
    // While tracking is disabled the request is dropped with only a log line; the stored default
    // is enabled.
    if (InLocoOptions.getInstance(activity).isLocationTrackingEnabled())
    {
      LocationPermissions.requestPermission(activity, askIfDenied);
    } else
    {
      DevLogger.i("You have to activate Background Location Tracking in order to request location updates");
    }
  }

  /**
   * Request the location permission.
   *
   * @param activity    Activity in which the activity result will be delivered.
   * @param askIfDenied whether the permission should be asked for again if it was denied.
   */
  public static void requestCoarseLocationPermission(Activity activity, boolean askIfDenied)
  {
    if (InLocoOptions.getInstance(activity).isLocationTrackingEnabled())
    {
      LocationPermissions.requestCoarsePermission(activity, askIfDenied);
    } else
    {
      DevLogger.i("You have to activate Background Location Tracking in order to request location updates");
    }
  }

  /**
   * Request the given permissions.
   *
   * @param activity    Activity in which the activity result will be delivered.
   * @param permissions array of permissions to be requested.
   * @param askIfDenied whether the permissions should be asked for again if they were denied.
   * @param listener    listener to receive a callback on the result.
   */
  public static void requestPermissions(Activity activity, String[] permissions, boolean askIfDenied, PermissionsListener listener)
  {
    if (InLocoOptions.getInstance(activity).isLocationTrackingEnabled())
    {
      // The same tracking gate applies to any permissions, not only location ones; when it is off
      // the listener never gets a callback.
      PermissionsManager.getInstance().requestPermissions(activity, permissions, askIfDenied, listener);
    } else
    {
      DevLogger.i("You have to activate Background Location Tracking in order to request location updates");
    }
  }
}
