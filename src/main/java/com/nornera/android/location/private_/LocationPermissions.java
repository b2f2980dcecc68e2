/*
 * Requests one location permission through PermissionsManager and, when the result reports it
 * authorized, asks the location service to refresh. refreshLocalization can also be called
 * directly and does nothing unless fine or coarse access is already granted.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.ServiceIntents;

import java.util.HashMap;

/**
 * Asks for the location permissions and refreshes the location once one is granted.
 */
public final class LocationPermissions
{
    private LocationPermissions()
    {
    }

    /**
     * Asks for the fine location permission.
     */
    public static void requestPermission(Activity activity, boolean askIfDenied)
    {
        request(activity, Manifest.permission.ACCESS_FINE_LOCATION, askIfDenied);
    }

    /**
     * Asks for the coarse location permission.
     */
    public static void requestCoarsePermission(Activity activity, boolean askIfDenied)
    {
        request(activity, Manifest.permission.ACCESS_COARSE_LOCATION, askIfDenied);
    }

    /**
     * Asks the running location service for a fresh fix, when a location permission is granted.
     */
    public static void refreshLocalization(Context context)
    {
        // Either permission is enough: coarse access alone still triggers the refresh.
        if (Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION)
            || Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            ServiceIntents.ServiceStarter.refresh(context);
        }
    }

    /**
     * askIfDenied is passed unchanged to PermissionsManager.
     */
    private static void request(final Activity activity, final String permission, boolean askIfDenied)
    {
        // The application context is taken before the asynchronous request so that the later
        // refresh doesn't depend on the activity still being alive.
        final Context context = activity.getApplicationContext();
        PermissionsManager.getInstance().requestPermissions(activity, new String[]{permission}, askIfDenied,
            new PermissionsListener()
            {
                @Override
                public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results)
                {
                    // Looks up only the permission asked for; when it is denied, nothing further
                    // happens, with no refresh and no retry.
                    if (results.get(permission).isAuthorized())
                    {
                        refreshLocalization(context);
                    }
                }
            });
    }
}
