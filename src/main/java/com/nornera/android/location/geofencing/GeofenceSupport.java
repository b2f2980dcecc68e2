/*
 * Decides whether geofencing can run at all, and whether fine location permission can be granted
 * or already is. The platform check result is cached in a static field after its first run. A
 * failed check also marks the geofencing module invalid, so later calls return false at the module
 * test before reaching the cache.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.GooglePlayServicesHelper;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.ModuleState;

public class GeofenceSupport
{

    private static final String LOG_TAG = Logger.makeTag(GeofenceSupport.class);

    /**
     * Null until the first check, then the cached answer.
     */
    private static Boolean supported = null;

    public static boolean isAvailable(Context context)
    {
        // The module flag is tested on every call, so an invalid module wins over a cached true.
        if (!ModuleState.ModuleType.GEOFENCING.isValid())
        {
            return false;
        }

        // Computed once, on first use
        if (supported == null)
        {
            // Double-checked locking keeps concurrent first callers from running the platform
            // check more than once at a time.
            synchronized (GeofenceSupport.class)
            {
                if (supported == null)
                {
                    supported = checkGeofenceAvailable(context);
                }
            }
        }

        return supported;
    }

    private static boolean checkGeofenceAvailable(Context context)
    {
        if (GooglePlayServicesHelper.isGeofenceClassAvailable(context))
        {
            supported = true;
            return true;
        }
        else
        {
            supported = false;
            ModuleState.ModuleType.GEOFENCING.setInvalid();
            return false;
        }
    }

    public static boolean isLocationGrantable(Context context)
    {
        return isAvailable(context) && Validator.isPermissionGrantable(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean isLocationEnabled(Context context)
    {
        // Each level requires the one before it: available, then grantable, then enabled.
        return isLocationGrantable(context) && Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

}
